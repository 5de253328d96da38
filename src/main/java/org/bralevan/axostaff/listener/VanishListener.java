package org.bralevan.axostaff.listener;

import org.bralevan.axostaff.AxoStaff;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class VanishListener implements Listener {

    private final AxoStaff plugin;

    public VanishListener(AxoStaff plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getStaffService().getVanishService().handleJoin(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getStaffService().getVanishService().handleQuit(event.getPlayer());
    }
}
