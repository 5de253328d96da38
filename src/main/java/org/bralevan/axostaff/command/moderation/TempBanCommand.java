/*
 * Handles /tempban. It issues the same BAN punishment type as /ban, but requires a parseable
 * duration. An input with no duration or an unparseable one is rejected before any profile lookup
 * starts. Only after validation is the name resolved asynchronously, and the ban is applied in
 * that callback.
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

public class TempBanCommand extends AxoCommand {

    public TempBanCommand(AxoStaff plugin) {
        super(plugin, "tempban", "Banea temporalmente a un jugador.", "/tempban <jugador> <duración> [razón] [-s]",
                List.of(), "axostaff.command.tempban", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Both a name and a duration are mandatory, so fewer than two arguments is an
        // invalid-usage result, not a permanent ban.
        if (context.getArgsCount() < 2) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        String durationStr = context.getArg(1);
        Optional<Duration> parsedDuration = DurationParser.parse(durationStr);

        // This check runs synchronously, so a bad duration returns ERROR with the
        // "invalid-duration" message and no lookup is made.
        if (parsedDuration.isEmpty()) {
            plugin.getMessageManager().send(context.getSender(), "invalid-duration");
            return CommandResult.ERROR;
        }

        String reason = context.joinArgs(2);

        // parsedDuration is never reassigned, so the lambda can capture it without a final copy,
        // and get() is safe because emptiness was ruled out above.
        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();
            plugin.getPunishmentService().punish(context.getSender(), profile.getUuid(), profile.getName(),
                    PunishmentType.BAN, parsedDuration.get(), reason, context.isSilent());
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) return super.onTabComplete(sender, args);
        if (args.length == 2) {
            // Only timed values are suggested, with no "permanent" and no "-s".
            List<String> list = List.of("30m", "1h", "6h", "12h", "1d", "3d", "7d", "14d", "30d");
            return list.stream().filter(s -> s.startsWith(args[1].toLowerCase())).toList();
        }
        return List.of();
    }
}
