/*
 * Wraps one command call. The constructor stores the sender, label and raw arguments, then removes
 * every silent flag into a separate clean list. All argument accessors except getRawArgs read that
 * clean list, and the raw array is kept unchanged.
 */
package org.bralevan.axostaff.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandContext {

    private final CommandSender sender;
    private final String label;
    private final String[] args;
    // Argumentos sin banderas silenciosas
    private final List<String> cleanArgs;
    private boolean silent;

    public CommandContext(CommandSender sender, String label, String[] rawArgs) {
        this.sender = sender;
        this.label = label;
        // A null argument array becomes an empty one, so parseFlags and getRawArgs never see null.
        this.args = rawArgs != null ? rawArgs : new String[0];
        this.cleanArgs = new ArrayList<>();
        this.silent = false;
        // Runs after cleanArgs is created, because the loop fills that list.
        parseFlags();
    }

    // Procesa las banderas en todos los comandos
    private void parseFlags() {
        for (String arg : args) {
            // Matching ignores case and position, and removes each occurrence. For example,
            // {"Steve", "-S", "grief", "--silent"} gives silent = true and clean args ["Steve",
            // "grief"].
            if (arg.equalsIgnoreCase("-s") || arg.equalsIgnoreCase("--silent") || arg.equalsIgnoreCase("-silent")) {
                silent = true;
            } else {
                cleanArgs.add(arg);
            }
        }
    }

    // comandsender
    public CommandSender getSender() {
        return sender;
    }

    // comandsender player
    public Player getPlayer() {
        // Gives null for console or other non-player senders, so check isPlayer first.
        return sender instanceof Player p ? p : null;
    }

    // esta siendo ejecutado por un comandsender player
    public boolean isPlayer() {
        return sender instanceof Player;
    }

    public String getLabel() {
        return label;
    }

    //Args sin limpiar
    public String[] getRawArgs() {
        return args;
    }

    // args limpiados
    public List<String> getArgs() {
        // Returns the internal list itself, so a caller that changes it also changes what getArg,
        // getArgsCount and joinArgs see.
        return cleanArgs;
    }

    public int getArgsCount() {
        return cleanArgs.size();
    }

    // getArg(0), getArg(1), etc.
    public String getArg(int index) {
        // A negative or too-large index gives null instead of throwing.
        return index >= 0 && index < cleanArgs.size() ? cleanArgs.get(index) : null;
    }

    public boolean isSilent() {
        return silent;
    }

    // joinArgs(1) para combinar 'motivo arg1 arg2'
    public String joinArgs(int startIndex) {
        // With clean args ["Steve", "hacking", "again"], joinArgs(1) gives "hacking again"; any
        // start at or past the size gives "".
        if (startIndex >= cleanArgs.size()) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = startIndex; i < cleanArgs.size(); i++) {
            if (!sb.isEmpty()) {
                sb.append(" ");
            }
            sb.append(cleanArgs.get(i));
        }
        return sb.toString();
    }
}
