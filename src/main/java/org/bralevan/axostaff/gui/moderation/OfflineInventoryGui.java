/*
 * Builds a six-row menu from a saved player snapshot, showing either the main storage with armor
 * and one extra item, or the ender contents, depending on the ender flag. Every item is cloned
 * before it is placed. The bottom row holds an info clock, an optional button to switch views and
 * a close button. Switching does not change this menu; it opens a new one from the same snapshot
 * with the flag flipped.
 */
package org.bralevan.axostaff.gui.moderation;

import java.time.Instant;
import java.util.List;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.Gui;
import org.bralevan.axostaff.staff.inventory.OfflineInventorySnapshot;
import org.bralevan.axostaff.util.ItemUtil;
import org.bralevan.axostaff.util.TextUtil;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class OfflineInventoryGui extends Gui {
    private final AxoStaff plugin;
    private final Player viewer;
    private final OfflineInventorySnapshot snapshot;
    private final boolean ender;

    public OfflineInventoryGui(AxoStaff plugin, Player viewer, OfflineInventorySnapshot snapshot, boolean ender) {
        super(6, TextUtil.parse("<aqua>Inventario guardado</aqua> <gray>»</gray> <white>" + snapshot.name() + "</white>"));
        this.plugin = plugin;
        this.viewer = viewer;
        this.snapshot = snapshot;
        this.ender = ender;

        ItemStack[] items = ender ? snapshot.enderItems() : snapshot.storageItems();
        // The main storage fills 36 slots (four rows) and the ender view 27 (three rows); a
        // shorter array fills fewer slots and a longer one is cut off.
        int slots = Math.min(items.length, ender ? 27 : 36);
        for (int i = 0; i < slots; i++) {
            // Cloning gives the menu its own stacks rather than the snapshot's.
            setItem(i, items[i] == null ? null : items[i].clone());
        }

        if (!ender) {
            ItemStack[] armor = snapshot.armorItems();
            for (int i = 0; i < Math.min(armor.length, 4); i++) {
                // Armor goes into slots 36–39 on the fifth row, so armor[3] lands in slot 39.
                setItem(36 + i, armor[i] == null ? null : armor[i].clone());
            }
            ItemStack[] extra = snapshot.extraItems();
            if (extra.length > 0) {
                // Only the first extra item is shown, in slot 40.
                setItem(40, extra[0] == null ? null : extra[0].clone());
            }
        }

        // Slot 45 starts the bottom row; capturedAt is read as epoch milliseconds and printed in
        // Instant's ISO-8601 UTC form.
        setItem(45, ItemUtil.createItem(Material.CLOCK, "<yellow>Instantánea de " + snapshot.name() + "</yellow>",
                List.of("<gray>Guardada:</gray> <white>" + Instant.ofEpochMilli(snapshot.capturedAt()) + "</white>",
                        "<red>Solo lectura; puede estar desactualizada.</red>"), null));

        // Switching views requires the permission of the other view
        String otherPermission = ender ? "axostaff.invsee.offline" : "axostaff.endersee.offline";
        if (viewer.hasPermission(otherPermission)) {
            // Without the permission, slot 50 stays empty.
            setItem(50, ItemUtil.createItem(ender ? Material.CHEST : Material.ENDER_CHEST,
                    ender ? "<yellow>Ver inventario</yellow>" : "<yellow>Ver Ender Chest</yellow>", List.of(), null),
                    e -> new OfflineInventoryGui(plugin, viewer, snapshot, !ender).open(viewer));
        }
        // Slot 53 is the last slot of the six rows.
        setItem(53, ItemUtil.createItem(Material.BARRIER, "<red>Cerrar</red>", List.of(), null),
                e -> viewer.closeInventory());
    }
}
