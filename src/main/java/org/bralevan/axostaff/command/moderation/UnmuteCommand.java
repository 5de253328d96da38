/*
 * Lifts a player's mute. The typed name is resolved to a stored profile asynchronously, then the
 * punishment service removes that profile's MUTE using the sender and optional reason. Tab
 * completion draws on the punishment manager's list of muted names rather than on online players.
 */
package org.bralevan.axostaff.command.moderation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bukkit.command.CommandSender;

public class UnmuteCommand extends AxoCommand {

    public UnmuteCommand(AxoStaff plugin) {
        super(plugin, "unmute", "Retira el silencio de un jugador.", "/unmute <jugador> [razón]",
                List.of(), "axostaff.command.unmute", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Only the target name is mandatory; anything after it becomes the reason.
        if (context.getArgsCount() < 1) return CommandResult.INVALID_ARGS;

        String targetName = context.getArg(0);
        String reason = context.joinArgs(1);

        // The lookup completes later, so all work that needs the profile runs in this callback. By
        // then execute has already returned SUCCESS, so an unknown player is reported by message
        // and not by the result.
        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();
            plugin.getPunishmentService().unpunish(
                    context.getSender(), profile.getUuid(), profile.getName(),
                    PunishmentType.MUTE, reason
            );
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed, and the prefix match ignores case, so typing "st"
        // offers "Steve".
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> muted = plugin.getPunishmentService().getManager().getMutedPlayerNames();
            List<String> list = new ArrayList<>();
            for (String name : muted) {
                if (name.toLowerCase().startsWith(prefix)) {
                    list.add(name);
                }
            }
            return list;
        }
        return Collections.emptyList();
    }
}
