package org.bralevan.axostaff.staff.inventory;

import org.bukkit.inventory.ItemStack;

/**
 * A saved copy of a player's inventory and ender chest, shown read-only by OfflineInventoryGui.
 * capturedAt is in epoch milliseconds.
 */
public record OfflineInventorySnapshot(String name, ItemStack[] storageItems, ItemStack[] armorItems,
                                       ItemStack[] extraItems, ItemStack[] enderItems, long capturedAt) {
}
