/*
 * Lets a moderator act on one report from a four-row menu. The accused player's head sums up the
 * report. The second row holds shortcuts to teleport, inspect the profile, freeze, view punishment
 * history and view linked accounts. The third row resolves or dismisses the report. Buttons that
 * need data or a state change call a plugin service that returns a future, then go back to the
 * server thread through the scheduler before opening the next menu. Resolving, dismissing and
 * going back all end by loading the first page of active reports into a new ReportsGui.
 */
package org.bralevan.axostaff.gui.report;

import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.Gui;
import org.bralevan.axostaff.gui.alt.AltAccountsGui;
import org.bralevan.axostaff.gui.moderation.PlayerProfileGui;
import org.bralevan.axostaff.gui.moderation.PunishmentHistoryGui;
import org.bralevan.axostaff.report.Report;
import org.bralevan.axostaff.report.ReportStatus;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bralevan.axostaff.util.TeleportUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bralevan.axostaff.util.TimeUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Menú de detalles y resolución de reporte por un moderador.
 */
public class ReportDetailsGui extends Gui
{

    private final AxoStaff plugin;
    private final Player viewer;
    /**
     * The Report handed over when this menu opened; nothing in this class reloads it, so the
     * status in the head's lore is the one it had at that moment.
     */
    private final Report report;

    public ReportDetailsGui(AxoStaff plugin, Player viewer, Report report)
    {
        super(4, TextUtil.parse(
                "<gradient:#00C6FF:#0072FF><bold>Detalles de Reporte</bold></gradient> <dark_gray>\u00bb</dark_gray> <yellow>#" + report.getId() + "</yellow>"));
        this.plugin = plugin;
        this.viewer = viewer;
        this.report = report;
        // Items are placed once, after the fields are set, because the lore and click handlers
        // read report and viewer.
        setupItems();
    }

    private void setupItems()
    {
        // Info cabeza del acusado
        ItemStack head = ItemUtil.createPlayerHead(
                report.getReportedUuid(),
                report.getReportedName(),
                "<red><bold>Reporte #" + report.getId() + "</bold></red>",
                List.of(
                        "<gray>Acusado:</gray> <white>" + report.getReportedName() + "</white>",
                        "<gray>Denunciante:</gray> <white>" + report.getReporterName() + "</white>",
                        "<gray>Razón:</gray> <yellow>" + report.getReason() + "</yellow>",
                        "<gray>Fecha:</gray> <white>" + TimeUtil.format(report.getCreatedAt()) + "</white>",
                        "<gray>Estado:</gray> <aqua>" + report.getStatus().getDisplayName() + "</aqua>"
                ),
                null
        );
        // Slot 4 is the centre of the top row.
        setItem(4, head);

        // Teletransportarse
        ItemStack tp = ItemUtil.createItem(
                Material.ENDER_PEARL,
                "<green><bold>Teletransportarse al Acusado</bold></green>",
                List.of("<gray>Teletransporte rápido hacia el jugador.</gray>"),
                null
        );
        setItem(11, tp, e ->
        {
            // The target is looked up at click time, not when the menu was built, so a player who
            // logged off in between gets the not-found message.
            Player target = Bukkit.getPlayer(report.getReportedUuid());
            if (target != null && target.isOnline())
            {
                // Teleporting finishes asynchronously; the result message goes through
                // SchedulerUtil.runEntity for the viewer and covers failure as well as success.
                TeleportUtil.toPlayer(viewer, target).thenAccept(success -> SchedulerUtil.runEntity(viewer, () ->
                        viewer.sendMessage(TextUtil.parse(success
                                ? "<green>Teletransportado hacia <white>" + target.getName() + "</white>.</green>"
                                : "<red>No se pudo completar el teletransporte.</red>"))));
            } else
            {
                plugin.getMessageManager().send(viewer, "player-not-found");
            }
        });

        // Ver Perfil GUI
        ItemStack inspect = ItemUtil.createItem(
                Material.BOOK,
                "<aqua><bold>Inspeccionar Perfil</bold></aqua>",
                List.of("<gray>Abrir panel de perfil de moderación.</gray>"),
                null
        );
        setItem(12, inspect, e ->
        {
            new PlayerProfileGui(plugin, viewer, report.getReportedUuid(), report.getReportedName()).open(viewer);
        });

        // Atajo de Congelar Jugador
        ItemStack freeze = ItemUtil.createItem(
                Material.PACKED_ICE,
                "<blue><bold>Congelar / Descongelar</bold></blue>",
                List.of("<gray>Congelar al acusado.</gray>"),
                null
        );
        setItem(13, freeze, e ->
        {
            // Same click-time lookup as teleporting; the freeze service is called only when the
            // accused is online.
            Player target = Bukkit.getPlayer(report.getReportedUuid());
            if (target != null && target.isOnline())
            {
                plugin.getStaffService().getFreezeService().toggleFreeze(viewer, target);
            } else
            {
                plugin.getMessageManager().send(viewer, "player-not-found");
            }
        });

        // Ver Historial GUI
        ItemStack history = ItemUtil.createItem(
                Material.WRITABLE_BOOK,
                "<light_purple><bold>Ver Historial</bold></light_purple>",
                List.of("<gray>Revisar sanciones previas.</gray>"),
                null
        );
        setItem(14, history, e ->
        {
            // Opens the history unfiltered (null type) on page 1, the same view the history menu's
            // filter cycle returns to after KICK.
            plugin.getPunishmentService().getHistory(report.getReportedUuid(), null, 1, 21).thenAccept(hist ->
                    Bukkit.getScheduler().runTask(plugin, () ->
                            new PunishmentHistoryGui(plugin, viewer, report.getReportedUuid(), report.getReportedName(), null, hist, 1).open(viewer)
                    )
            );
        });

        // Ver Alts GUI
        ItemStack alts = ItemUtil.createItem(
                Material.SKELETON_SKULL,
                "<gold><bold>Ver Cuentas Asociadas</bold></gold>",
                List.of("<gray>Revisar alts del acusado.</gray>"),
                null
        );
        setItem(15, alts, e ->
        {
            // The alt lookup is asynchronous too; the menu is opened inside runTask so the
            // inventory is created on the main thread.
            plugin.getAltService().getAlts(report.getReportedUuid()).thenAccept(altList ->
                    Bukkit.getScheduler().runTask(plugin, () ->
                            new AltAccountsGui(plugin, viewer, report.getReportedUuid(), report.getReportedName(), altList, 1).open(viewer)
                    )
            );
        });

        // Resolver con Sanción / Archivar
        ItemStack resolve = ItemUtil.createItem(
                Material.LIME_CONCRETE,
                "<green><bold>Marcar como Resuelto</bold></green>",
                List.of("<gray>Completar y archivar este reporte.</gray>"),
                null
        );
        setItem(21, resolve, e ->
        {
            // Whatever success value comes back, completion leads straight to the reloaded list;
            // the resolution note records the moderator's name.
            plugin.getReportService().resolveReport(viewer, report.getId(), ReportStatus.RESOLVED, "Sancionado / Revisado por " + viewer.getName()).thenAccept(success ->
                    Bukkit.getScheduler().runTask(plugin, () ->
                    {
                        // Refrescar listado
                        plugin.getReportService().getActiveReports(1, 21).thenAccept(newReports ->
                                Bukkit.getScheduler().runTask(plugin, () ->
                                        new ReportsGui(plugin, viewer, newReports, 1).open(viewer)
                                )
                        );
                    })
            );
        });

        // Descartar / Falso Positivo
        ItemStack dismiss = ItemUtil.createItem(
                Material.RED_CONCRETE,
                "<red><bold>Descartar Reporte</bold></red>",
                List.of(
                        "<gray>Descartar reporte por pruebas insuficientes</gray>",
                        "<gray>o reporte falso.</gray>"
                ),
                null
        );
        setItem(23, dismiss, e ->
        {
            // Same flow as resolving, but with DISMISSED status and a note naming the moderator
            // who dismissed it.
            plugin.getReportService().resolveReport(viewer, report.getId(), ReportStatus.DISMISSED, "Descartado por " + viewer.getName()).thenAccept(success ->
                    Bukkit.getScheduler().runTask(plugin, () ->
                    {
                        plugin.getReportService().getActiveReports(1, 21).thenAccept(newReports ->
                                Bukkit.getScheduler().runTask(plugin, () ->
                                        new ReportsGui(plugin, viewer, newReports, 1).open(viewer)
                                )
                        );
                    })
            );
        });

        // Volver
        ItemStack back = ItemUtil.createItem(
                Material.ARROW,
                "<gray><bold>Volver</bold></gray>",
                List.of("<gray>Regresar a la lista de reportes.</gray>"),
                null
        );
        setItem(31, back, e ->
        {
            // Back rebuilds the list from the service instead of reusing an earlier page, and
            // always lands on page 1.
            plugin.getReportService().getActiveReports(1, 21).thenAccept(newReports ->
                    Bukkit.getScheduler().runTask(plugin, () ->
                            new ReportsGui(plugin, viewer, newReports, 1).open(viewer)
                    )
            );
        });
    }
}
