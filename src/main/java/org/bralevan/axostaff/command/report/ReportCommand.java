/*
 * Lets a player report another player. Self-reports are rejected first; then the target name is
 * resolved asynchronously, and the reporter, target and reason go to the report service. Tab
 * completion offers player names for the first argument and report-manager reasons for the second.
 */
package org.bralevan.axostaff.command.report;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.player.PlayerProfile;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportCommand extends AxoCommand {

    public ReportCommand(AxoStaff plugin) {
        super(plugin, "report", "Envía un reporte sobre un jugador al equipo de staff.", "/report <jugador> <razón>",
                List.of("reportar"), "axostaff.command.report", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Unlike the moderation commands, this one requires a reason, so at least two arguments
        // are needed.
        if (context.getArgsCount() < 2) return CommandResult.INVALID_ARGS;

        String targetName = context.getArg(0);
        String reason = context.joinArgs(1);
        Player reporter = context.getPlayer();

        // The typed name is compared, ignoring case, before any lookup. So "/report STEVE" sent by
        // Steve returns ERROR without calling the lookup service.
        if (reporter.getName().equalsIgnoreCase(targetName)) {
            reporter.sendMessage(plugin.getMessageManager().getComponent("prefix")
                    .append(org.bralevan.axostaff.util.TextUtil.parse("<red>No puedes reportarte a ti mismo.</red>")));
            return CommandResult.ERROR;
        }

        plugin.getPlayerLookupService().lookupProfile(targetName).thenAccept(profileOpt -> {
            if (profileOpt.isEmpty()) {
                plugin.getMessageManager().send(reporter, "player-not-found");
                return;
            }
            PlayerProfile target = profileOpt.get();
            plugin.getReportService().createReport(reporter, target.getUuid(), target.getName(), reason);
        });

        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return super.onTabComplete(sender, args);
        } else if (args.length == 2) {
            // Reasons are matched case-insensitively against the second argument only; later words
            // get no suggestions.
            return plugin.getReportService().getManager().getReasons().stream()
                    .filter(r -> r.toLowerCase().startsWith(args[1].toLowerCase()))
                    .toList();
        }
        return List.of();
    }
}
