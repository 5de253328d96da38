/*
 * Staff command that lifts a player's voice mute. It resolves the name asynchronously, then
 * removes the mute by UUID and tells the sender whether one existed.
 */
package org.bralevan.axostaff.command.staff;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.util.SchedulerUtil;

public final class VoiceUnmuteCommand extends AxoCommand {
    public VoiceUnmuteCommand(AxoStaff plugin) {
        super(plugin, "voiceunmute", "Permite volver a hablar por Simple Voice Chat.", "/voiceunmute <jugador>",
                List.of("vunmute"), "axostaff.command.voiceunmute", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) return CommandResult.INVALID_ARGS;
        // The lookup completes later, and the result is handled through SchedulerUtil.runSender
        // for the sender.
        plugin.getPlayerLookupService().lookupProfile(context.getArg(0)).thenAccept(profile -> SchedulerUtil.runSender(context.getSender(), () -> {
            if (profile.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            // A false result is reported as "no active mute" rather than as an error.
            boolean removed = plugin.getVoiceMuteService().unmute(profile.get().getUuid());
            context.getSender().sendMessage(removed ? "§aSilencio de voz retirado." : "§eEse jugador no tiene silencio de voz.");
        }));
        return CommandResult.SUCCESS;
    }
}
