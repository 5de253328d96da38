package org.bralevan.axostaff.listener;

import java.util.Objects;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.gui.moderation.OnlinePlayersListGui;
import org.bralevan.axostaff.staff.mode.StaffItem;
import org.bralevan.axostaff.staff.mode.StaffModeService;
import org.bralevan.axostaff.util.CompassNavigationUtil;
import org.bralevan.axostaff.util.ItemUtil;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Gives staff mode back on rejoin and runs the action of the staff item a player in staff mode
 * clicks with.
 */
public class StaffModeListener implements Listener {

    private static final int JUMP_DISTANCE = 100;
    private static final int PASS_THROUGH_DISTANCE = 10;

    private final AxoStaff plugin;

    public StaffModeListener(AxoStaff plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getStaffService().getStaffModeService().restoreOnJoin(event.getPlayer());
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // The off hand fires its own event; only the main hand's counts.
        if (event.getHand() != EquipmentSlot.HAND || event.getAction() == Action.PHYSICAL) return;
        Player player = event.getPlayer();
        StaffModeService staffModeService = plugin.getStaffService().getStaffModeService();
        if (!staffModeService.isInStaffMode(player.getUniqueId())) return;
        String id = heldItemId(staffModeService, event.getItem());
        if (id == null) return;

        event.setCancelled(true);
        boolean leftClick = event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK;
        switch (id) {
            case "compass" -> {
                if (leftClick) CompassNavigationUtil.jumpToTargetBlock(plugin, player, JUMP_DISTANCE);
                else CompassNavigationUtil.passThroughObstacle(plugin, player, PASS_THROUGH_DISTANCE);
            }
            case "random-teleport" -> CompassNavigationUtil.randomTeleport(plugin, player);
            case "vanish-toggle" -> {
                plugin.getStaffService().getVanishService().toggleVanish(player);
                // Swaps the vanish item to the material of the new state.
                staffModeService.giveStaffItems(player);
            }
            case "player-inventories" -> new OnlinePlayersListGui(plugin, player, 1, true).open(player);
            default -> event.setCancelled(false);
        }
    }

    /**
     * A staff item is told by its material (either state) and the name giveStaffItems gave it.
     */
    private String heldItemId(StaffModeService staffModeService, ItemStack stack) {
        if (stack == null || stack.getItemMeta() == null) return null;
        String name = stack.getItemMeta().getDisplayName();
        for (StaffItem item : staffModeService.getStaffItems().values()) {
            if (stack.getType() != item.getMaterial() && stack.getType() != item.getMaterialOff()) continue;
            ItemMeta expected = ItemUtil.createItem(stack.getType(), item.getDisplayName(), null, null).getItemMeta();
            if (expected != null && Objects.equals(expected.getDisplayName(), name)) return item.getId();
        }
        return null;
    }
}
