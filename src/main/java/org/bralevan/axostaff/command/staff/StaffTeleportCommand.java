/*
 * Handles /stp. It moves the sender to the current location of an online player named by the first
 * argument and confirms only to the sender. No argument yields INVALID_ARGS, and an unknown or
 * offline name sends player-not-found and yields ERROR before anyone moves.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class StaffTeleportCommand extends AxoCommand {

    public StaffTeleportCommand(AxoStaff plugin) {
        super(plugin, "stp", "Teletransporte silencioso hacia un jugador.", "/stp <jugador>", List.of("stafftp"),
                "axostaff.teleport", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        Player targetPlayer = Bukkit.getPlayer(targetName);

        if (targetPlayer == null || !targetPlayer.isOnline()) {
            plugin.getMessageManager().send(context.getPlayer(), "player-not-found");
            return CommandResult.ERROR;
        }

        Player viewer = context.getPlayer();
        // Silent teleport (solo se teletransporta sin mandar mensajes globales a
        // otros)
        viewer.teleport(targetPlayer.getLocation());

        // Only the sender receives a message and the target is told nothing, which keeps the
        // teleport silent.
        viewer.sendMessage(org.bralevan.axostaff.util.TextUtil.parse(
                "<green>Teletransportado silenciosamente hacia <white>" + targetPlayer.getName() + "</white>.</green>"));

        return CommandResult.SUCCESS;
    }
}
