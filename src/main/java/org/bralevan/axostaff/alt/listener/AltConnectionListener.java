package org.bralevan.axostaff.alt.listener;

import org.bralevan.axostaff.alt.AltService;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Records the address of every connection and checks joining players for ban evasion.
 */
public class AltConnectionListener implements Listener {

    private final AltService altService;

    public AltConnectionListener(AltService altService) {
        this.altService = altService;
    }

    /**
     * Recorded at login, before the join's evasion check reads the addresses, and also for
     * refused logins, so a banned player's new address still links their alts.
     */
    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        if (event.getAddress() != null) {
            altService.getHistoryService().recordConnection(event.getUniqueId(), event.getAddress().getHostAddress());
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        altService.checkBanEvasionOnJoin(event.getPlayer());
    }
}
