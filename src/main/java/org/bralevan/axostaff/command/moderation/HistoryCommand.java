/*
 * Handles /history. It resolves a player name to a stored profile asynchronously and then shows
 * that player's punishments in one of two ways, depending on who ran the command. A player gets a
 * paged inventory GUI holding the first page of records, optionally filtered to one punishment
 * type. The console instead gets per-type counts as coloured chat lines. Both branches run inside
 * the lookup callback, so execute returns SUCCESS immediately, and an unknown name is reported
 * afterwards through "player-not-found".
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
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HistoryCommand extends AxoCommand {

    public HistoryCommand(AxoStaff plugin) {
        super(plugin, "history", "Consulta el historial de sanciones de un jugador.", "/history <jugador> [bans|mutes|warns]",
                List.of("historial"), "axostaff.command.history", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.getArgsCount() < 1) {
            return CommandResult.INVALID_ARGS;
        }

        String targetName = context.getArg(0);
        PunishmentType filterType = null;

        // The filter is matched by prefix, so "ban", "bans" and "banned" all select BAN. It also
        // accepts "kick", which the usage string omits. Any other word leaves the filter null, and
        // null is passed through unchanged to the history query and the GUI.
        if (context.getArgsCount() >= 2) {
            String filterArg = context.getArg(1).toLowerCase();
            if (filterArg.startsWith("ban")) {
                filterType = PunishmentType.BAN;
            } else if (filterArg.startsWith("mute")) {
                filterType = PunishmentType.MUTE;
            } else if (filterArg.startsWith("warn")) {
                filterType = PunishmentType.WARN;
            } else if (filterArg.startsWith("kick")) {
                filterType = PunishmentType.KICK;
            }
        }

        // A final copy is needed so the nested lambdas can capture the filter chosen above.
        final PunishmentType finalFilter = filterType;

        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(context.getSender(), "player-not-found");
                return;
            }
            PlayerProfile profile = profileOpt.get();

            // Only players receive the GUI, because an inventory needs a Player to open on. The
            // console branch ignores the filter and always prints all four counts.
            if (context.isPlayer()) {
                Player player = context.getPlayer();
                // The GUI is built with page 1, matching the page requested here.
                plugin.getPunishmentService().getHistory(profile.getUuid(), finalFilter, 1, 21)
                        .thenAccept(hist -> {
                            // The history future may complete off the server's main thread, so the
                            // GUI is created and opened in a task scheduled on the main thread
                            // through the Bukkit scheduler.
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                new PunishmentHistoryGui(plugin, player, profile.getUuid(), profile.getName(), finalFilter, hist, 1).open(player);
                            });
                        });
            } else {
                // Versión de texto para consola
                plugin.getPunishmentService().getHistoryCounts(profile.getUuid())
                        .thenAccept(counts -> {
                            CommandSender sender = context.getSender();
                            sender.sendMessage("§bHistorial de " + profile.getName() + ":");
                            // Types with no records may be absent from the counts map, and
                            // getOrDefault prints 0 for them instead of "null".
                            sender.sendMessage("§7- Baneos: §c" + counts.getOrDefault(PunishmentType.BAN, 0));
                            sender.sendMessage("§7- Muteos: §6" + counts.getOrDefault(PunishmentType.MUTE, 0));
                            sender.sendMessage("§7- Warns: §e" + counts.getOrDefault(PunishmentType.WARN, 0));
                            sender.sendMessage("§7- Kicks: §4" + counts.getOrDefault(PunishmentType.KICK, 0));
                        });
            }
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return super.onTabComplete(sender, args);
        }
        if (args.length == 2) {
            // The suggestions mirror the prefixes accepted in execute, so each one selects a
            // filter.
            List<String> list = List.of("bans", "mutes", "warns", "kicks");
            return list.stream().filter(s -> s.startsWith(args[1].toLowerCase())).toList();
        }
        return List.of();
    }
}
