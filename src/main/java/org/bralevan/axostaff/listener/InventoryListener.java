package org.bralevan.axostaff.listener;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.moderation.PlayerInspectionInventory;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Hands clicks and drags in an inspection view to that view, which decides what may be edited.
 */
public class InventoryListener implements Listener {

    private final AxoStaff plugin;

    public InventoryListener(AxoStaff plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof PlayerInspectionInventory inspection) {
            inspection.handleClick(event);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof PlayerInspectionInventory inspection) {
            inspection.handleDrag(event);
        }
    }
}
