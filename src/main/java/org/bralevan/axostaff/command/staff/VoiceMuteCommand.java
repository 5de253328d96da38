/*
 * Staff command that mutes a player in voice chat. It takes a player name, an optional duration
 * token and a free-text reason. It resolves the player profile asynchronously, then calls the
 * voice mute service inside a SchedulerUtil.runSender callback for the sender and reports the
 * result.
 */
package org.bralevan.axostaff.command.staff;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.punishment.duration.DurationParser;
import org.bralevan.axostaff.util.SchedulerUtil;

public final class VoiceMuteCommand extends AxoCommand {
    public VoiceMuteCommand(AxoStaff plugin) {
        super(plugin, "voicemute", "Impide hablar por Simple Voice Chat.", "/voicemute <jugador> [duración] [razón]",
                List.of("vmute"), "axostaff.command.voicemute", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) return CommandResult.INVALID_ARGS;
        String name = context.getArg(0);
        Duration duration = null;
        int reasonStart = 1;
        if (context.getArgsCount() > 1) {
            Optional<Duration> parsed = DurationParser.parse(context.getArg(1));
            // The second argument counts as a duration only if it parses or is a permanent
            // keyword; otherwise it starts the reason. For example, in "/voicemute Steve spam", if
            // "spam" does not parse, the reason is "spam".
            if (parsed.isPresent() || DurationParser.isPermanent(context.getArg(1))) {
                // A permanent keyword and an omitted duration both pass null to mute.
                duration = parsed.orElse(null);
                reasonStart = 2;
            }
        }
        // Effectively-final copy, so the lambda can capture it.
        final Duration finalDuration = duration;
        String reason = context.joinArgs(reasonStart);
        plugin.getPlayerLookupService().lookupProfile(name).thenAccept(profile -> SchedulerUtil.runSender(context.getSender(), () -> {
            if (profile.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            if (plugin.getVoiceMuteService().mute(profile.get().getUuid(), finalDuration, reason)) {
                context.getSender().sendMessage("§aVoz silenciada para " + profile.get().getName() + ".");
            } else {
                context.getSender().sendMessage("§cNo se pudo silenciar la voz. Comprueba la duración y el archivo de datos, o si ya existe un silencio activo.");
            }
        }));
        // This returns before the lookup finishes, so an unknown player or a failed mute is only
        // reported by the later messages.
        return CommandResult.SUCCESS;
    }
}
