/*
 * Lists the players online as heads showing UUID, ping and world, in a six-row paged menu. The
 * openInventory flag, fixed at construction, picks the title, the click hint and the click action:
 * the target's inventory through PlayerInspectionInventory, or their moderation profile. The list
 * is a copy taken when the menu is built, so paging redraws from that copy: players who join later
 * are missing and those who left stay listed.
 */
package org.bralevan.axostaff.gui.moderation;

import java.util.ArrayList;
import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.PaginatedGui;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.PlayerUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class OnlinePlayersListGui extends PaginatedGui<Player> {

    private final AxoStaff plugin;
    private final boolean openInventory;

    public OnlinePlayersListGui(AxoStaff plugin, Player viewer, int page) {
        // The three-argument form opens in profile mode.
        this(plugin, viewer, page, false);
    }

    public OnlinePlayersListGui(AxoStaff plugin, Player viewer, int page, boolean openInventory) {
        super(viewer, 6, TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>" + (openInventory ? "Seleccionar jugador - Inventario" : "Jugadores Online") + "</bold></gradient>"), 
              new ArrayList<>(Bukkit.getOnlinePlayers()), page);
        this.plugin = plugin;
        this.openInventory = openInventory;
        // Drawn only after plugin and openInventory are set, since renderItem reads both.
        render();
    }

    @Override
    public void renderItem(int slot, Player target) {
        List<String> lore = new ArrayList<>();
        lore.add("<gray>UUID:</gray> <white>" + target.getUniqueId() + "</white>");
        // Ping and world are read at each render, so changing pages refreshes them for listed
        // players.
        lore.add("<gray>Ping:</gray> <white>" + PlayerUtil.getPing(target) + "ms</white>");
        lore.add("<gray>Mundo:</gray> <white>" + target.getWorld().getName() + "</white>");

        lore.add("");
        lore.add(openInventory ? "<yellow>Click para ver su inventario.</yellow>" : "<yellow>Click para moderar este jugador.</yellow>");

        ItemStack head = ItemUtil.createPlayerHead(target.getUniqueId(), target.getName(), "<aqua><bold>" + target.getName() + "</bold></aqua>", lore, null);

        setItem(slot, head, event -> {
            if (openInventory) {
                // Abrir inventario directamente
                PlayerInspectionInventory.open(plugin, player, target, PlayerInspectionInventory.View.INVENTORY);
            } else {
                // Abrir perfil del jugador
                new PlayerProfileGui(plugin, player, target.getUniqueId(), target.getName()).open(player);
            }
        });
    }

    @Override
    protected void onBack() {
        // Back always builds a new main panel, in either mode.
        new ModerationMainGui(plugin).open(player);
    }
}
