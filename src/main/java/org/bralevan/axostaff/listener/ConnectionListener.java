package org.bralevan.axostaff.listener;

import java.util.Optional;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.punishment.PunishmentService;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Refuses logins of banned players and of addresses with an active IP ban, showing the ban screen.
 */
public class ConnectionListener implements Listener {

    private final AxoStaff plugin;

    public ConnectionListener(AxoStaff plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs off the main thread; the punishment cache it reads is a concurrent map.
     */
    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        PunishmentService punishmentService = plugin.getPunishmentService();
        // Covers BAN and the IP_BAN of a named player, both kept by UUID.
        Optional<Punishment> ban = punishmentService.getActiveBan(event.getUniqueId());
        if (ban.isEmpty() && event.getAddress() != null) {
            ban = punishmentService.getActiveIpBan(event.getAddress().getHostAddress());
        }
        ban.ifPresent(punishment -> event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                punishmentService.getFormatter().formatScreen(punishment)));
    }
}
