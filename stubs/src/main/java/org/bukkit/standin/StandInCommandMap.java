// Stand-in for the Paper server: command labels (names, aliases and "prefix:label") and running them.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import net.kyori.adventure.text.Component;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

final class StandInCommandMap implements CommandMap {
    private final StandInServer server;
    private final Map<String, Command> labels = new TreeMap<>();

    StandInCommandMap(StandInServer server) {
        this.server = server;
    }

    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean nameFree = register(prefix, command.getName(), command);
        // SimpleCommandMap also drops taken aliases from the command's alias list, relabels it
        // "prefix:name" when its name is taken, and calls command.register(this); this stub does
        // none of these.
        for (String alias : command.getAliases()) {
            register(prefix, alias, command);
        }
        return nameFree;
    }

    private boolean register(String prefix, String label, Command command) {
        String key = label.toLowerCase(Locale.ROOT).trim();
        labels.putIfAbsent(prefix + ":" + key, command);
        return labels.putIfAbsent(key, command) == null;
    }

    synchronized Command getCommand(String label) {
        return labels.get(label.toLowerCase(Locale.ROOT));
    }

    /** Runs "label args..." for the sender; false when no command has that label. */
    boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = getCommand(words[0]);
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable error) {
            server.logger().log(Level.SEVERE, "Command /" + commandLine + " failed", error);
            sender.sendMessage(Component.text("The command failed on the server."));
        }
        return true;
    }

    /** Labels the sender may use for a bare word; the command's own completions once a space follows. */
    List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space < 0) {
            List<String> matches = new ArrayList<>();
            synchronized (this) {
                labels.forEach((label, command) -> {
                    if (label.startsWith(commandLine.toLowerCase(Locale.ROOT)) && command.testPermissionSilent(sender)) {
                        matches.add(label);
                    }
                });
            }
            return matches;
        }
        String label = commandLine.substring(0, space);
        Command command = getCommand(label);
        if (command == null || !command.testPermissionSilent(sender)) {
            return List.of();
        }
        String[] args = commandLine.substring(space + 1).split(" ", -1);
        List<String> completions = command.tabComplete(sender, label, args);
        return completions == null ? List.of() : completions;
    }
}
