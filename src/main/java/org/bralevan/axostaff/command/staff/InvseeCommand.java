/*
 * Handles /invsee. It finds an online player by the first argument and opens that player's
 * inventory for the sender, using the shared inspection inventory with the INVENTORY view. It
 * makes the same checks as /endersee: no argument gives INVALID_ARGS, and an unknown or offline
 * name sends player-not-found and gives ERROR.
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

public class InvseeCommand extends AxoCommand {

    public InvseeCommand(AxoStaff plugin) {
        super(plugin, "invsee", "Abre el inventario de un jugador online.", "/invsee <jugador>", List.of("verinv"),
                "axostaff.invsee", true);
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
        PlayerInspectionInventory.open(plugin, viewer, targetPlayer, PlayerInspectionInventory.View.INVENTORY);

        return CommandResult.SUCCESS;
    }
}
