/*
 * Resolves a typed name to a stored player profile without blocking, then fetches the accounts
 * linked to that profile's UUID. A player sees the linked accounts in a paged menu; the console
 * gets one chat line per account. execute returns SUCCESS as soon as the lookup starts, so a
 * missing player is reported by message, not through the return value.
 */
package org.bralevan.axostaff.command.alt;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.alt.AltResult;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.gui.alt.AltAccountsGui;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AltsCommand extends AxoCommand {

    public AltsCommand(AxoStaff plugin) {
        super(plugin, "alts", "Consulta las cuentas asociadas de un jugador.",
                "/alts <jugador>", List.of("dupeip", "multicuentas"), "axostaff.command.alts", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // A call with no clean arguments, including a flag-only "/alts -s", returns INVALID_ARGS.
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);

        // The two lookups are chained: the alts query starts only after a profile is found, and it
        // uses that profile's UUID.
        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }

            PlayerProfile profile = profileOpt.get();
            plugin.getAltService().getAlts(profile.getUuid()).thenAccept(alts -> {
                if (context.isPlayer()) {
                    Player player = context.getPlayer();
                    // El GUI debe abrirse en el hilo principal
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        // The menu opens on page 1 with the fetched list.
                        new AltAccountsGui(plugin, player, profile.getUuid(), profile.getName(), alts, 1).open(player);
                    });
                } else {
                    CommandSender sender = context.getSender();
                    sender.sendMessage("§bCuentas asociadas de " + profile.getName() + " (" + alts.size() + "):");
                    for (AltResult alt : alts) {
                        // Banned accounts show their ban reason. Offline accounts show a relative
                        // last-seen time taken from alt.getLastSeen.
                        String bannedStr = alt.isBanned() ? " §c(BANEADO: " + alt.getBanReason() + ")" : " §a(Limpio)";
                        String statusStr = alt.isOnline() ? "§aOnline" : "§7Offline (" + TimeUtil.formatRelative(alt.getLastSeen()) + ")";
                        sender.sendMessage("§7- §f" + alt.getName() + " " + statusStr + bannedStr);
                    }
                }
            });
        });

        // Returned before either lookup finishes.
        return CommandResult.SUCCESS;
    }
}
