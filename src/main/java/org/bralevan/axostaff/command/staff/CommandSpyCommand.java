/*
 * Lets a staff player turn command spy on or off for themselves, storing the choice through the
 * command spy service and confirming it in chat.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class CommandSpyCommand extends AxoCommand {
    public CommandSpyCommand(AxoStaff plugin) {
        super(plugin, "commandspy", "Muestra los comandos de jugadores al staff.",
                "/commandspy [on|off]", List.of("cmdspy"),
                "axostaff.command.commandspy", true);
    }
    @Override
    public CommandResult execute(CommandContext context) {
        Player player = context.getPlayer();
        boolean enabled;
        // With no argument the current state is flipped; otherwise "on" or "off" in any letter
        // case sets it, and anything else is rejected as invalid.
        if (context.getArgsCount() == 0) enabled = !plugin.getCommandSpyService().isEnabled(player.getUniqueId());
        else if (context.getArg(0).equalsIgnoreCase("on")) enabled = true;
        else if (context.getArg(0).equalsIgnoreCase("off")) enabled = false;
        else return CommandResult.INVALID_ARGS;
        plugin.getCommandSpyService().setEnabled(player, enabled);
        player.sendMessage(enabled ? "§aCommand Spy activado." : "§cCommand Spy desactivado.");
        return CommandResult.SUCCESS;
    }
    @Override public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Suggests values only for the first argument, matching by lowercase prefix: "O" gives on
        // and off, while "of" gives only off.
        return args.length == 1 ? List.of("on", "off").stream()
                .filter(value -> value.startsWith(args[0].toLowerCase())).toList() : List.of();
    }
}
