package org.bralevan.axostaff.listener;

import org.bralevan.axostaff.AxoStaff;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Opens and closes the player's profile session, applies stored voice mutes and records the
 * client brand of each joining player.
 */
public class PlayerSessionListener implements Listener {

    private final AxoStaff plugin;

    public PlayerSessionListener(AxoStaff plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getPlayerProfileService().handleJoin(player);
        plugin.getVoiceMuteService().onJoin(player);
        // false: a client that has not declared a brand yet leaves no record.
        plugin.getClientTrackerService().record(player, false);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getPlayerProfileService().handleQuit(player);
        plugin.getVoiceMuteService().onQuit(player);
    }
}
