/*
 * Handles /freeze, which toggles the frozen state of an online player named by the first argument;
 * the freeze service, reached through the staff service, does the toggle. Checks run in order:
 * argument count, online lookup, then bypass permission. The first one that fails ends the command
 * with INVALID_ARGS or ERROR, and the service is never called.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FreezeCommand extends AxoCommand {

    public FreezeCommand(AxoStaff plugin) {
        super(plugin, "freeze", "Congela o descongelar a un jugador.", "/freeze <jugador>",
                List.of("ss", "congelar"), "axostaff.command.freeze", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        Player targetPlayer = Bukkit.getPlayer(targetName);
        if (targetPlayer == null || !targetPlayer.isOnline()) {
            plugin.getMessageManager().send(context.getSender(), "player-not-found");
            return CommandResult.ERROR;
        }

        // A target holding axostaff.bypass.freeze can be neither frozen nor unfrozen by this
        // command; the sender gets bypass-error instead.
        if (targetPlayer.hasPermission("axostaff.bypass.freeze")) {
            plugin.getMessageManager().send(context.getSender(), "bypass-error");
            return CommandResult.ERROR;
        }

        // Ejecutar el toggle en el servicio de freeze
        plugin.getStaffService().getFreezeService().toggleFreeze(context.getPlayer(), targetPlayer);
        return CommandResult.SUCCESS;
    }
}
