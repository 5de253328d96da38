/*
 * Shows a player's warnings after an asynchronous profile lookup, in one of two ways. A player
 * sender gets a paged history GUI built from the punishment service's WARN records. Any other
 * sender, such as the console, gets one chat line with the warning count read straight from the
 * repository.
 */
package org.bralevan.axostaff.command.moderation;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.gui.moderation.PunishmentHistoryGui;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bralevan.axostaff.punishment.model.PunishmentType;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.entity.Player;

public class WarningsCommand extends AxoCommand {

    public WarningsCommand(AxoStaff plugin) {
        // Uses the same permission node as WarnCommand, so anyone allowed to warn can also view
        // warnings.
        super(plugin, "warnings", "Consulta las advertencias de un jugador.", "/warnings <jugador>",
                List.of("warns"), "axostaff.command.warn", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) return CommandResult.INVALID_ARGS;

        String targetName = context.getArg(0);

        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();

            if (context.isPlayer()) {
                Player player = context.getPlayer();
                // The page value 1 requested here is the same one handed to the GUI, which keeps
                // the displayed page in step with the fetched data.
                plugin.getPunishmentService().getHistory(profile.getUuid(), PunishmentType.WARN, 1, 21)
                        .thenAccept(hist -> {
                            // The history callback may finish off the main server thread, and
                            // Bukkit inventories must be opened on it, so the GUI is built in a
                            // scheduled task.
                            org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
                                new PunishmentHistoryGui(plugin, player, profile.getUuid(), profile.getName(),
                                        PunishmentType.WARN, hist, 1).open(player);
                            });
                        });
            } else {
                try {
                    // This count query runs synchronously inside the lookup callback. On
                    // SQLException the failure is only logged, and the sender gets no reply.
                    int count = plugin.getPunishmentService().getRepository().countWarns(profile.getUuid());
                    context.getSender().sendMessage(TextUtil.parse(plugin.getMessageManager().getPrefix()
                            + "Advertencias de " + profile.getName() + ": " + count));
                } catch (java.sql.SQLException e) {
                    plugin.getLogger().warning("[AxoStaff] Failed to count warnings: " + e.getMessage());
                }
            }
        });

        return CommandResult.SUCCESS;
    }
}
