package org.bralevan.axostaff.command;

import java.util.List;
import java.util.Map;

import org.bralevan.axostaff.AxoStaff;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Base of every plugin command. The server's execute checks the permission and the player-only
 * flag, hands a CommandContext to the subclass and answers the CommandResult it returns.
 */
public abstract class AxoCommand extends Command {

    protected final AxoStaff plugin;
    private final boolean playerOnly;

    protected AxoCommand(AxoStaff plugin, String name, String description, String usage, List<String> aliases, String permission, boolean playerOnly) {
        super(name, description, usage, aliases);
        this.plugin = plugin;
        this.playerOnly = playerOnly;
        setPermission(permission);
    }

    public abstract CommandResult execute(CommandContext context);

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            plugin.getMessageManager().send(sender, "no-permission");
            return true;
        }
        if (playerOnly && !(sender instanceof Player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        // SUCCESS and ERROR get no answer here; the command has already said what happened.
        switch (execute(new CommandContext(sender, label, args))) {
            case INVALID_ARGS -> plugin.getMessageManager().send(sender, "usage", Map.of("usage", getUsage()));
            case NO_PERMISSION -> plugin.getMessageManager().send(sender, "no-permission");
            case PLAYER_NOT_FOUND -> plugin.getMessageManager().send(sender, "player-not-found");
            default -> { }
        }
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
        return onTabComplete(sender, args);
    }

    /**
     * Completes the last argument with the names of the online players the sender can see, so
     * vanished staff are not suggested to those who cannot see them.
     */
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .filter(p -> !(sender instanceof Player viewer) || viewer.canSee(p))
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(last))
                .toList();
    }
}
