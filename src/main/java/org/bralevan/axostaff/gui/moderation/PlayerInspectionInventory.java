/*
 * Shows a staff member an editable copy of an online player's inventory or ender chest in a
 * 54-slot chest, with an info row underneath. The static open checks the view permission and that
 * the target is online. The constructor then builds the titled inventory, and render copies the
 * target's slots into the top of it while recording each copy in shown. handleClick and handleDrag
 * decide, per raw slot, whether an event goes through. Permitted edits to content slots are pushed
 * back to the target one tick later by syncToTarget, which writes only slots that differ from
 * shown, and the switch button reopens the same target in the other view.
 */
package org.bralevan.axostaff.gui.moderation;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.PlayerUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class PlayerInspectionInventory implements InventoryHolder {

    /**
     * The bottom row, slots 45 to 53, holds filler and controls; render then overwrites slot 45
     * with the target's head and slot 47 with the info book.
     */
    private static final int INFO_ROW_START = 45;
    private static final int SWITCH_SLOT = 50;
    private static final int CLOSE_SLOT = 53;

    private final AxoStaff plugin;
    private final Player viewer;
    private final Player target;
    private final View view;
    private final Inventory inventory;
    /** What the view showed of each content slot when it was drawn or last synced. */
    private final ItemStack[] shown = new ItemStack[41];

    private PlayerInspectionInventory(AxoStaff plugin, Player viewer, Player target, View view) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.target = target;
        this.view = view;
        Component title = TextUtil.parse("<gradient:#00C6FF:#0072FF><bold>Inspección</bold></gradient> <dark_gray>»</dark_gray> <white>"
                + target.getName() + "</white> <gray>- " + (view == View.INVENTORY ? "Inventario" : "Ender Chest") + "</gray>");
        // The 54 slots hold 41 or 27 content slots from index 0, unused slots up to 44 that stay
        // empty, and the control row.
        this.inventory = Bukkit.createInventory(this, 54, title);
        render();
    }

    /**
     * The required permission depends on the requested view: axostaff.invsee for INVENTORY and
     * axostaff.endersee for ENDER_CHEST. On failure a message key is sent and nothing opens. The
     * switch button also goes through here, so switching re-runs both checks.
     */
    public static void open(AxoStaff plugin, Player viewer, Player target, View view) {
        String permission = view == View.INVENTORY ? "axostaff.invsee" : "axostaff.endersee";
        if (!viewer.hasPermission(permission)) {
            plugin.getMessageManager().send(viewer, "no-permission");
            return;
        }
        if (!target.isOnline()) {
            plugin.getMessageManager().send(viewer, "player-not-found");
            return;
        }
        new PlayerInspectionInventory(plugin, viewer, target, view).open();
    }

    private void open() {
        viewer.openInventory(inventory);
    }

    private void render() {
        // Clearing first leaves slots 41 to 44 (or 27 to 44 for the ender chest) empty.
        inventory.clear();
        // 41 follows Bukkit's PlayerInventory indexing: 36 storage slots, four armor slots and the
        // off-hand at index 40. The ender chest has 27 slots.
        int contentSize = view == View.INVENTORY ? 41 : 27;
        for (int slot = 0; slot < contentSize; slot++) {
            ItemStack item = view == View.INVENTORY ? target.getInventory().getItem(slot) : target.getEnderChest().getItem(slot);
            // Separate clones go into shown and into the view, so an item moved in the view never
            // changes the baseline that syncToTarget compares against, nor the target's own stack.
            shown[slot] = item == null ? null : item.clone();
            inventory.setItem(slot, item == null ? null : item.clone());
        }

        ItemStack filler = ItemUtil.createItem(Material.GRAY_STAINED_GLASS_PANE, "<dark_gray> ", null, null);
        for (int slot = INFO_ROW_START; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler);
        }

        // When the target is offline, the head shows N/A instead of querying ping and world.
        boolean online = target.isOnline();
        inventory.setItem(45, ItemUtil.createPlayerHead(
                target.getUniqueId(),
                target.getName(),
                "<aqua><bold>" + target.getName() + "</bold></aqua>",
                List.of(
                        "<gray>Estado:</gray> " + (online ? "<green>Online</green>" : "<red>Offline</red>"),
                        "<gray>Ping:</gray> <white>" + (online ? PlayerUtil.getPing(target) + "ms" : "N/A") + "</white>",
                        "<gray>Mundo:</gray> <white>" + (online ? target.getWorld().getName() : "N/A") + "</white>"
                ),
                null
        ));

        inventory.setItem(47, ItemUtil.createItem(Material.BOOK,
                "<yellow><bold>Información del usuario</bold></yellow>",
                List.of(
                        "<gray>Nombre:</gray> <white>" + target.getName() + "</white>",
                        "<gray>UUID:</gray> <white>" + target.getUniqueId() + "</white>",
                        "<gray>Vista:</gray> <white>" + (view == View.INVENTORY ? "Inventario" : "Ender Chest") + "</white>",
                        "",
                        "<gray>El permiso .modify permite mover"
                        , "<gray>o retirar objetos.</gray>"
                ),
                null));

        // The switch button mirrors the check in handleClick: with the other view's permission it
        // shows that view's chest icon, otherwise it shows a barrier whose clicks are cancelled.
        String switchPermission = view == View.INVENTORY ? "axostaff.endersee" : "axostaff.invsee";
        boolean canSwitch = viewer.hasPermission(switchPermission);
        Material switchMaterial = canSwitch ? (view == View.INVENTORY ? Material.ENDER_CHEST : Material.CHEST) : Material.BARRIER;
        String switchName = view == View.INVENTORY ? "Ver Ender Chest" : "Volver al Inventario";
        List<String> switchLore = canSwitch
                ? List.of("<gray>Abrir la otra vista de inspección.</gray>", "", "<yellow>Click para abrir.</yellow>")
                : List.of("<red>No tienes permiso para esta vista.</red>");
        inventory.setItem(SWITCH_SLOT, ItemUtil.createItem(switchMaterial, "<dark_purple><bold>" + switchName + "</bold></dark_purple>",
                switchLore,
                null));

        inventory.setItem(CLOSE_SLOT, ItemUtil.createItem(Material.BARRIER, "<red><bold>Cerrar</bold></red>",
                List.of("<gray>Cerrar la inspección.</gray>"), null));
    }

    /**
     * Raw slots below 41 (inventory) or 27 (ender chest) map one-to-one to the target's slot
     * indexes. The control row and the viewer's own inventory, whose raw slots start at 54, are
     * not content.
     */
    public boolean isContentSlot(int rawSlot) {
        return rawSlot >= 0 && rawSlot < (view == View.INVENTORY ? 41 : 27);
    }

    public boolean canEdit() {
        return viewer.hasPermission(view == View.INVENTORY ? "axostaff.invsee.modify" : "axostaff.endersee.modify");
    }

    public void handleClick(InventoryClickEvent event) {
        int rawSlot = event.getRawSlot();
        // The permission is checked here as well as in open, so without it a click on slot 50
        // falls through to the final cancel.
        if (rawSlot == SWITCH_SLOT && viewer.hasPermission(view == View.INVENTORY ? "axostaff.endersee" : "axostaff.invsee")) {
            event.setCancelled(true);
            open(plugin, viewer, target, view == View.INVENTORY ? View.ENDER_CHEST : View.INVENTORY);
            return;
        }
        if (rawSlot == CLOSE_SLOT) {
            event.setCancelled(true);
            viewer.closeInventory();
            return;
        }
        // The server applies the click only after this handler returns, so the sync runs one tick
        // later to read the view's resulting contents.
        if (isContentSlot(rawSlot) && canEdit()) {
            event.setCancelled(false);
            Bukkit.getScheduler().runTask(plugin, this::syncToTarget);
            return;
        }
        // Everything else is cancelled: filler, the head, the book, the unused slots 41 to 44, and
        // clicks in the viewer's own inventory.
        event.setCancelled(true);
    }

    public void handleDrag(InventoryDragEvent event) {
        // A drag is all-or-nothing: one slot outside the content area, e.g. raw slots 10 and 60
        // together, cancels the whole drag.
        if (!canEdit() || event.getRawSlots().stream().anyMatch(slot -> !isContentSlot(slot))) {
            event.setCancelled(true);
            return;
        }
        event.setCancelled(false);
        Bukkit.getScheduler().runTask(plugin, this::syncToTarget);
    }

    private void syncToTarget() {
        // If the target left during the one-tick delay, nothing is written and shown keeps its old
        // values.
        if (!target.isOnline()) {
            return;
        }
        int contentSize = view == View.INVENTORY ? 41 : 27;
        for (int slot = 0; slot < contentSize; slot++) {
            ItemStack item = inventory.getItem(slot);
            // Only the slots the viewer changed are written, so what the target gained or spent
            // in the others since the view was drawn is kept.
            if (java.util.Objects.equals(item, shown[slot])) {
                continue;
            }
            // shown is updated before writing, so the next sync treats this slot as unchanged
            // unless the viewer edits it again. ItemStack.equals also compares amount, so
            // splitting a stack of 64 into 32 counts as a change.
            shown[slot] = item == null ? null : item.clone();
            if (view == View.INVENTORY) {
                // Writing a clone keeps the view's stack and the target's stack as separate
                // objects.
                target.getInventory().setItem(slot, item == null ? null : item.clone());
            } else {
                target.getEnderChest().setItem(slot, item == null ? null : item.clone());
            }
        }
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        // The inventory was created with this object as its holder, so getHolder on it yields this
        // instance.
        return inventory;
    }

    /**
     * Selects which of the target's containers is shown and which permissions apply to viewing,
     * switching and editing.
     */
    public enum View {
        INVENTORY,
        ENDER_CHEST
    }
}
