/*
 * Lists active reports in a six-row paginated menu, with one player head per report showing its
 * id, accused, reporter, reason, absolute and relative date, and status. Clicking a head opens
 * ReportDetailsGui for that Report object. A refresh button at slot 49 asks the service again for
 * the current page and replaces this menu with a new one. Back returns to the main moderation
 * menu.
 */
package org.bralevan.axostaff.gui.report;

import java.util.ArrayList;
import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.PaginatedGui;
import org.bralevan.axostaff.gui.moderation.ModerationMainGui;
import org.bralevan.axostaff.report.Report;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Listado paginado de reportes activos esperando revisión por el staff.
 */
public class ReportsGui extends PaginatedGui<Report>
{

    private final AxoStaff plugin;

    public ReportsGui(AxoStaff plugin, Player viewer, List<Report> items, int page)
    {
        super(viewer, 6,
                TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Reportes Activos</bold></gradient>"), items, page);
        this.plugin = plugin;
        // render() runs after plugin is assigned, because the click handlers created while
        // rendering capture it.
        render();
    }

    @Override
    public void renderItem(int slot, Report report)
    {
        List<String> lore = new ArrayList<>();
        lore.add("<gray>ID:</gray> <yellow>#" + report.getId() + "</yellow>");
        lore.add("<gray>Acusado:</gray> <red>" + report.getReportedName() + "</red>");
        lore.add("<gray>Denunciante:</gray> <white>" + report.getReporterName() + "</white>");
        lore.add("<gray>Razón:</gray> <yellow>" + report.getReason() + "</yellow>");
        lore.add("<gray>Fecha:</gray> <white>" + TimeUtil.format(report.getCreatedAt()) + " (" + TimeUtil.formatRelative(report.getCreatedAt()) + ")</white>");
        lore.add("<gray>Estado:</gray> <aqua>" + report.getStatus().getDisplayName() + "</aqua>");

        lore.add("");
        lore.add("<yellow>Click para gestionar este reporte.</yellow>");

        ItemStack item = ItemUtil.createPlayerHead(
                report.getReportedUuid(),
                report.getReportedName(),
                "<red><bold>Reporte #" + report.getId() + "</bold></red>",
                lore,
                null
        );

        setItem(slot, item, e ->
        {
            // The details menu gets the Report as it was loaded for this page; it is not fetched
            // again on click.
            new ReportDetailsGui(plugin, player, report).open(player);
        });
    }

    @Override
    protected void renderNavigation()
    {
        super.renderNavigation();

        // Botón de Actualizar
        ItemStack refreshItem = ItemUtil.createItem(
                Material.EMERALD,
                "<green><bold>Actualizar</bold></green>",
                List.of("<gray>Recargar lista de reportes.</gray>"),
                null
        );
        // Slot 49 is the bottom-row centre of the 54-slot inventory (5 × 9 + 4).
        setItem(49, refreshItem, e ->
        {
            // Uses the inherited page and pageSize, so refreshing stays on the same page; the new
            // menu opens on the main thread once the future completes.
            plugin.getReportService().getActiveReports(page, pageSize).thenAccept(newReports ->
                    Bukkit.getScheduler().runTask(plugin, () ->
                            new ReportsGui(plugin, player, newReports, page).open(player)
                    )
            );
        });
    }

    @Override
    protected void onBack()
    {
        // The main moderation menu is built from the plugin alone; the viewer is supplied only
        // through open(player).
        new ModerationMainGui(plugin).open(player);
    }
}
