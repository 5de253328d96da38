/*
 * Handles /unipban. It lifts an IP_BAN using the same two paths /ipban uses to create one. A name
 * that resolves to a stored profile is lifted under that player's UUID. An unresolved target that
 * looks like an address is lifted under a UUID derived from the address text. Tab completion
 * offers the IP-banned targets the punishment manager currently reports.
 */
package org.bralevan.axostaff.command.moderation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bukkit.command.CommandSender;

public class UnIpBanCommand extends AxoCommand {

    public UnIpBanCommand(AxoStaff plugin) {
        super(plugin, "unipban", "Desbanea una IP o a un jugador.", "/unipban <jugador|ip>",
                List.of("pardonip"), "axostaff.command.unipban", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) return CommandResult.INVALID_ARGS;

        String target = context.getArg(0);

        plugin.getPlayerLookupService().lookupProfile(target).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                // An unresolved target counts as an address only if it contains '.' or ':'. Any
                // other unknown text is treated as a missing player.
                if (target.contains(".") || target.contains(":")) {
                    // UUID.nameUUIDFromBytes is deterministic, so hashing the same address text
                    // gives the same UUID that /ipban stored the ban under, which lets the two
                    // records match. The reason is always the fixed text "Desbaneo IP manual".
                    plugin.getPunishmentService().unpunish(context.getSender(), UUID.nameUUIDFromBytes(target.getBytes()),
                            target, PunishmentType.IP_BAN, "Desbaneo IP manual");
                } else {
                    plugin.getMessageManager().send(context.getSender(), "player-not-found");
                }
                return;
            }

            PlayerProfile profile = profileOpt.get();
            // A known player is lifted under the profile UUID, which is the key /ipban uses for a
            // player it can resolve.
            plugin.getPunishmentService().unpunish(context.getSender(), profile.getUuid(), profile.getName(),
                    PunishmentType.IP_BAN, "Desbaneo IP manual");
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            // Matching lowercases both sides, so "192" or "steve" finds entries whatever their
            // case, and each entry is returned exactly as stored.
            List<String> ipBanned = plugin.getPunishmentService().getManager().getIpBannedTargets();
            List<String> list = new ArrayList<>();
            for (String target : ipBanned) {
                if (target.toLowerCase().startsWith(prefix)) list.add(target);
            }
            return list;
        }
        return Collections.emptyList();
    }
}
