/*
 * Handles /tempmute, the MUTE counterpart of /tempban. The duration argument is required and is
 * validated before any lookup. An invalid duration ends the command synchronously with ERROR. A
 * valid one leads to an asynchronous profile lookup whose callback applies the mute with that
 * duration.
 */
package org.bralevan.axostaff.command.moderation;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.punishment.duration.DurationParser;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bukkit.command.CommandSender;

public class TempMuteCommand extends AxoCommand {

    public TempMuteCommand(AxoStaff plugin) {
        super(plugin, "tempmute", "Silencia temporalmente a un jugador.", "/tempmute <jugador> <duración> [razón] [-s]",
                List.of(), "axostaff.command.tempmute", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Two arguments are required, so a bare "/tempmute name" is rejected with INVALID_ARGS and
        // never becomes an open-ended mute.
        if (context.getArgsCount() < 2) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        String durationStr = context.getArg(1);
        Optional<Duration> parsedDuration = DurationParser.parse(durationStr);

        // An unparseable duration is reported and stops the command here, before any lookup runs.
        if (parsedDuration.isEmpty()) {
            plugin.getMessageManager().send(context.getSender(), "invalid-duration");
            return CommandResult.ERROR;
        }

        String reason = context.joinArgs(2);

        // Execute returns SUCCESS right after starting this lookup, so "player-not-found" arrives
        // later from the callback.
        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();
            plugin.getPunishmentService().punish(context.getSender(), profile.getUuid(), profile.getName(),
                    PunishmentType.MUTE, parsedDuration.get(), reason, context.isSilent());
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) return super.onTabComplete(sender, args);
        if (args.length == 2) {
            // The suggestions match /mute's timed values, without the "permanent" and "-s"
            // entries.
            List<String> list = List.of("15m", "30m", "1h", "2h", "6h", "12h", "1d", "3d", "7d");
            return list.stream().filter(s -> s.startsWith(args[1].toLowerCase())).toList();
        }
        return List.of();
    }
}
