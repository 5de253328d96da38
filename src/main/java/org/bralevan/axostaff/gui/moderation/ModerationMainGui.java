/*
 * Main staff panel of four rows with four entry buttons and a close button. Each handler reads the
 * clicking player from the event rather than a stored viewer, so the instance serves whoever
 * clicks. The player, staff and report menus all open on page 1. Reports are fetched
 * asynchronously and their menu is opened back on the server thread. The online count in the first
 * lore is taken when the panel is built and is not refreshed while it stays open.
 */
package org.bralevan.axostaff.gui.moderation;

import java.util.ArrayList;
import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.Gui;
import org.bralevan.axostaff.gui.report.ReportsGui;
import org.bralevan.axostaff.gui.staff.OnlineStaffGui;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ModerationMainGui extends Gui {

    private final AxoStaff plugin;

    public ModerationMainGui(AxoStaff plugin) {
        super(4, TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>AxoStaff</bold></gradient> <dark_gray>»</dark_gray> <gray>Panel</gray>"));
        this.plugin = plugin;
        setupItems();
    }

    private void setupItems() {
        // Item 1: Jugadores Online
        ItemStack playersItem = ItemUtil.createItem(Material.PLAYER_HEAD, "<green><bold>Jugadores Online</bold></green>", List.of(
                "<gray>Ver la lista de jugadores conectados (" + Bukkit.getOnlinePlayers().size() + ")",
                "",
                "<yellow>Click para abrir.</yellow>"
        ), null);
        setItem(10, playersItem, event -> {
            // The cast expects the clicker to be a Player, as in the other handlers here.
            Player p = (Player) event.getWhoClicked();
            new OnlinePlayersListGui(plugin, p, 1).open(p);
        });

        // Item 2: Reportes Activos
        ItemStack reportsItem = ItemUtil.createItem(Material.WRITABLE_BOOK, "<gold><bold>Reportes Activos</bold></gold>", List.of(
                "<gray>Gestiona los reportes pendientes",
                "<gray>enviados por los usuarios.",
                "",
                "<yellow>Click para abrir.</yellow>"
        ), null);
        setItem(12, reportsItem, event -> {
            Player p = (Player) event.getWhoClicked();
            // Asks for page 1 with 21 entries, matching the 21 list slots of PaginatedGui. runTask
            // moves the menu opening onto the server's main thread, whichever thread completes the
            // future.
            plugin.getReportService().getActiveReports(1, 21).thenAccept(reports -> {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    new ReportsGui(plugin, p, reports, 1).open(p);
                });
            });
        });

        // Item 3: Staff Conectado
        ItemStack staffItem = ItemUtil.createItem(Material.NETHER_STAR, "<aqua><bold>Staff Conectado</bold></aqua>", List.of(
                "<gray>Visualiza a todos los miembros del",
                "<gray>staff en línea y sus estados.",
                "",
                "<yellow>Click para abrir.</yellow>"
        ), null);
        setItem(14, staffItem, event -> {
            Player p = (Player) event.getWhoClicked();
            List<Player> staffList = new ArrayList<>();
            for (Player pl : Bukkit.getOnlinePlayers()) {
                // Either permission qualifies; each online player is checked once, so nobody is
                // added twice, and the clicker is included when they hold either one.
                if (pl.hasPermission("axostaff.staff") || pl.hasPermission("axostaff.command.staff")) {
                    staffList.add(pl);
                }
            }
            new OnlineStaffGui(plugin, p, staffList, 1).open(p);
        });

        // Item 4: Alternar Staff Mode
        ItemStack staffModeItem = ItemUtil.createItem(Material.SHIELD, "<light_purple><bold>Alternar Staff Mode</bold></light_purple>", List.of(
                "<gray>Activa o desactiva tu modo de moderación",
                "<gray>con herramientas especializadas.",
                "",
                "<yellow>Click para alternar.</yellow>"
        ), null);
        setItem(16, staffModeItem, event -> {
            Player p = (Player) event.getWhoClicked();
            // The panel is closed before staff mode is toggled.
            p.closeInventory();
            plugin.getStaffService().getStaffModeService().toggleStaffMode(p);
        });

        // Item Cerrar
        ItemStack closeItem = ItemUtil.createItem(Material.BARRIER, "<red><bold>Cerrar</bold></red>", List.of(
                "<gray>Cerrar este menú.</gray>"
        ), null);
        setItem(31, closeItem, event -> {
            event.getWhoClicked().closeInventory();
        });
    }
}
