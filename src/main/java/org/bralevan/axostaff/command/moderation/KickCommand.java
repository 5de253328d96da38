/*
 * Handles /kick. It acts only on a player who is online right now, found through the server's
 * player list instead of the asynchronous profile lookup the other moderation commands use.
 * Because of that, a missing target is reported at once and execute returns ERROR.
 */
package org.bralevan.axostaff.command.moderation;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class KickCommand extends AxoCommand {

    public KickCommand(AxoStaff plugin) {
        super(plugin, "kick", "Expulsa a un jugador del servidor.", "/kick <jugador> [razón]",
                List.of("expulsar"), "axostaff.command.kick", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        // Bukkit.getPlayer returns null for a name it cannot match to a connected player, so both
        // checks below lead to the same "player-not-found" reply.
        Player targetPlayer = Bukkit.getPlayer(targetName);

        if (targetPlayer == null || !targetPlayer.isOnline()) {
            plugin.getMessageManager().send(context.getSender(), "player-not-found");
            return CommandResult.ERROR;
        }

        String reason = context.joinArgs(1);
        // A kick carries no duration, so null is passed. The reason is everything from the second
        // argument onward.
        plugin.getPunishmentService().punish(context.getSender(), targetPlayer.getUniqueId(), targetPlayer.getName(), PunishmentType.KICK, null, reason, context.isSilent());

        return CommandResult.SUCCESS;
    }
}
