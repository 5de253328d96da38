/*
 * Handles /stphere, the reverse of /stp: it pulls an online player named by the first argument to
 * the sender's current location and confirms only to the sender. The same argument and online
 * checks apply, returning INVALID_ARGS or ERROR before anything moves.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class StaffTeleportHereCommand extends AxoCommand {

    public StaffTeleportHereCommand(AxoStaff plugin) {
        super(plugin, "stphere", "Teletransporta a un jugador silenciosamente hacia tu posición.", "/stphere <jugador>",
                List.of("stafftphere"), "axostaff.teleport", true);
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
        // Silent teleport (trae el jugador directamente a mis pies)
        targetPlayer.teleport(viewer.getLocation());

        // Only the sender is told. The moved player gets no message from this command, and lands
        // wherever the sender stood when the command ran.
        viewer.sendMessage(org.bralevan.axostaff.util.TextUtil.parse(
                "<green>Has traído a <white>" + targetPlayer.getName() + "</white> hacia tu posición.</green>"));

        return CommandResult.SUCCESS;
    }
}
