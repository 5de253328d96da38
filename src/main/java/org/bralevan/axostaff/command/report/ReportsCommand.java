/*
 * Opens the active-reports GUI for the sending player. Page 1 of active reports is requested from
 * the report service asynchronously, and when the reports arrive the GUI is built and opened on
 * the main server thread.
 */
package org.bralevan.axostaff.command.report;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.command.AxoCommand;
import org.bralevan.axostaff.command.CommandContext;
import org.bralevan.axostaff.command.CommandResult;
import org.bralevan.axostaff.gui.report.ReportsGui;
import org.bukkit.entity.Player;

public class ReportsCommand extends AxoCommand {

    public ReportsCommand(AxoStaff plugin) {
        super(plugin, "reports", "Abre el panel de reportes activos.", "/reports",
                List.of("reportes"), "axostaff.command.reports", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        Player player = context.getPlayer();
        plugin.getReportService().getActiveReports(1, 21).thenAccept(reports -> {
            // Bukkit inventory work must run on the main thread, so the callback schedules the GUI
            // instead of opening it directly.
            org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
                new ReportsGui(plugin, player, reports, 1).open(player);
            });
        });
        return CommandResult.SUCCESS;
    }
}
