// Stand-in for the Paper API: the owner of an inventory (a player, or a plug-in's menu).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
