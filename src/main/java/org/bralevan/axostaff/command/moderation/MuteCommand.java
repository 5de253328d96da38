/*
 * Handles /mute and its alias /silence. It follows the same flow as /ban but issues a MUTE. An
 * optional duration or permanent marker is taken from the second argument, the rest of the text
 * becomes the reason, and the punishment is applied in the callback of an asynchronous profile
 * lookup. Execute returns SUCCESS before that lookup finishes, so an unknown target is reported
 * later by message.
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

public class MuteCommand extends AxoCommand {

    public MuteCommand(AxoStaff plugin) {
        super(plugin, "mute", "Silencia a un jugador.", "/mute <jugador> [duración] [razón] [-s]",
                List.of("silence"), "axostaff.command.mute", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        Duration duration = null;
        String reason = null;

        // When the second argument is neither a duration nor a permanent marker, it becomes the
        // first word of the reason and the duration stays null. This is the same result as an
        // explicit permanent mute or a bare "/mute name".
        if (context.getArgsCount() >= 2) {
            String secondArg = context.getArg(1);
            Optional<Duration> parsedDuration = DurationParser.parse(secondArg);
            if (parsedDuration.isPresent()) {
                duration = parsedDuration.get();
                reason = context.joinArgs(2);
            } else if (DurationParser.isPermanent(secondArg)) {
                duration = null;
                reason = context.joinArgs(2);
            } else {
                reason = context.joinArgs(1);
            }
        }

        // Final copies let the lookup lambda capture values that were reassigned above.
        final Duration finalDuration = duration;
        final String finalReason = reason;

        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();
            plugin.getPunishmentService().punish(context.getSender(), profile.getUuid(), profile.getName(),
                    PunishmentType.MUTE, finalDuration, finalReason, context.isSilent());
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) return super.onTabComplete(sender, args);
        if (args.length == 2) {
            // The suggestions start at shorter durations than /ban's list and include "-s" and
            // "permanent", since the second argument may be either one.
            List<String> list = List.of("15m", "30m", "1h", "2h", "6h", "12h", "1d", "3d", "7d", "permanent", "-s");
            return list.stream().filter(s -> s.startsWith(args[1].toLowerCase())).toList();
        }
        return List.of();
    }
}
