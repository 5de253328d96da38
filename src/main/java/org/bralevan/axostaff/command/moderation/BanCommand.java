/*
 * Handles /ban. It reads a target name and an optional second argument, which is either a
 * duration, a permanent marker or the first word of the reason. It then resolves the name to a
 * stored profile asynchronously and hands a BAN to the punishment service. Parsing runs before the
 * lookup, and the punishing happens in the lookup callback. So execute returns SUCCESS before the
 * target is known, and an unknown player is reported later through the "player-not-found" message.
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

public class BanCommand extends AxoCommand {

    public BanCommand(AxoStaff plugin) {
        super(plugin, "ban", "Banea permanentemente o temporalmente a un jugador.", "/ban <jugador> [duración] [razón] [-s]",
                List.of(), "axostaff.command.ban", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        Duration duration = null;
        String reason = null;

        // With only a name, both duration and reason stay null, which is the same duration a
        // permanent marker produces, so the ban has no expiry. When the second argument parses as
        // a duration or is a permanent marker, the reason is joined from index 2. Otherwise that
        // argument is kept as the reason's first word by joining from index 1.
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
                reason = context.joinArgs(1); // No hay duración
            }
        }

        // Final copies are needed because the lambda below can only capture effectively final
        // values, and both were reassigned above.
        final Duration finalDuration = duration;
        final String finalReason = reason;

        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();
            plugin.getPunishmentService().punish(context.getSender(), profile.getUuid(), profile.getName(),
                    PunishmentType.BAN, finalDuration, finalReason, context.isSilent());
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return super.onTabComplete(sender, args);
        }
        if (args.length == 2) {
            // The suggestion list is filtered by prefix against the lowercased second argument, so
            // typing "1" offers "1h" and "1d".
            List<String> list = List.of("1h", "6h", "12h", "1d", "3d", "7d", "14d", "30d", "permanent", "-s");
            return list.stream().filter(s -> s.startsWith(args[1].toLowerCase())).toList();
        }
        return List.of();
    }
}
