package org.bralevan.axostaff.listener;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.staff.freeze.FrozenPlayer;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Holds frozen players at their freeze location and hands a frozen player's logout to the freeze
 * service.
 */
public class FreezeListener implements Listener {

    private final AxoStaff plugin;

    public FreezeListener(AxoStaff plugin) {
        this.plugin = plugin;
    }

    /**
     * Turning the head is allowed; any change of position puts the player back where they were
     * frozen.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        FrozenPlayer frozen = plugin.getStaffService().getFreezeService().getFrozen(event.getPlayer().getUniqueId());
        Location from = event.getFrom();
        Location to = event.getTo();
        if (frozen == null || to == null) return;
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) return;

        Location back = frozen.getFreezeLocation().clone();
        back.setYaw(to.getYaw());
        back.setPitch(to.getPitch());
        event.setTo(back);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Does nothing for a player who is not frozen.
        plugin.getStaffService().getFreezeService().handleQuit(event.getPlayer());
    }
}
