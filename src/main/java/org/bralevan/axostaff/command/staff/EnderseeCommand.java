/*
 * Handles /endersee. It looks up an online player by the first argument and opens that player's
 * ender chest for the sender, using the shared inspection inventory with the ENDER_CHEST view.
 * With no argument it returns INVALID_ARGS, and it returns before any inventory opens.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.gui.moderation.PlayerInspectionInventory;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class EnderseeCommand extends AxoCommand {

    public EnderseeCommand(AxoStaff plugin) {
        super(plugin, "endersee", "Abre el Ender Chest de un jugador online.", "/endersee <jugador>",
                List.of("verec", "ecsee"), "axostaff.endersee", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        // Bukkit.getPlayer gives null when no online player matches the name. Both that case and
        // an offline result send the same player-not-found key and end with ERROR.
        Player targetPlayer = Bukkit.getPlayer(targetName);
        if (targetPlayer == null || !targetPlayer.isOnline()) {
            plugin.getMessageManager().send(context.getPlayer(), "player-not-found");
            return CommandResult.ERROR;
        }

        Player viewer = context.getPlayer();
        PlayerInspectionInventory.open(plugin, viewer, targetPlayer, PlayerInspectionInventory.View.ENDER_CHEST);

        return CommandResult.SUCCESS;
    }
}
