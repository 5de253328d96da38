// Stand-in for the Paper API: the server's table of commands.
package org.bukkit.command;

public interface CommandMap {
    /**
     * Registers the command under its name and aliases, each also as "prefix:label". Returns false when the plain
     * name was already taken (the command then answers only to its prefixed labels and free aliases).
     */
    boolean register(String fallbackPrefix, Command command);
}
