// Stand-in for the Paper API: a command sender connected through the remote console (RCON).
package org.bukkit.command;

public interface RemoteConsoleCommandSender extends CommandSender {
}
