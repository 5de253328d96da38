/*
 * Handles /unban and its alias /pardon. It resolves the name to a stored profile asynchronously
 * and asks the punishment service to lift a BAN, with an optional free-text reason. It lifts only
 * the BAN type; IP bans are handled by /unipban.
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

public class UnbanCommand extends AxoCommand {

    public UnbanCommand(AxoStaff plugin) {
        super(plugin, "unban", "Desbanea a un jugador.", "/unban <jugador> [razón]",
                List.of("pardon"), "axostaff.command.unban", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        // The reason is everything after the name, so "/unban Steve appeal accepted" passes
        // "appeal accepted".
        String reason = context.joinArgs(1);

        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();
            // This runs in the lookup callback, after execute has already returned SUCCESS.
            plugin.getPunishmentService().unpunish(context.getSender(), profile.getUuid(), profile.getName(),
                    PunishmentType.BAN, reason);
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            // Suggestions come from the names the manager reports as banned. They are filtered
            // case-insensitively by prefix and returned in their stored case.
            List<String> banned = plugin.getPunishmentService().getManager().getBannedPlayerNames();
            List<String> list = new ArrayList<>();
            for (String name : banned) {
                if (name.toLowerCase().startsWith(prefix)) list.add(name);
            }
            return list;
        }
        return Collections.emptyList();
    }
}
