/*
 * Tracks which staff members are vanished and applies the Bukkit-side effects: hiding from players
 * without axostaff.vanish.see, two metadata flags, being ignored for night skipping, and flight.
 * setVanished is the only method here that adds or removes map entries. handleJoin and handleQuit
 * replay or strip the per-session effects as players connect and leave, while the map entry
 * outlives a logout. The counting methods resolve map keys against online players, because
 * vanished members who go offline stay in the map.
 */
package org.bralevan.axostaff.staff.vanish;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.audit.AuditAction;
import org.bralevan.axostaff.audit.AuditService;
import org.bralevan.axostaff.config.MessageManager;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

public class VanishService {

    public static final String METADATA_VANISHED = "vanished";
    public static final String METADATA_VANISH = "vanish";

    private final AxoStaff plugin;
    private final MessageManager messageManager;
    private final AuditService auditService;

    /**
     * Keyed by player UUID, and an entry means vanished. The concurrent map lets the counters and
     * handleJoin iterate keys while entries are added or removed.
     */
    private final Map<UUID, VanishState> vanishedPlayers = new ConcurrentHashMap<>();

    public VanishService(AxoStaff plugin, MessageManager messageManager, AuditService auditService) {
        this.plugin = plugin;
        this.messageManager = messageManager;
        this.auditService = auditService;
    }

    public boolean isVanished(UUID uuid) {
        return vanishedPlayers.containsKey(uuid);
    }

    public void toggleVanish(Player player) {
        setVanished(player, !isVanished(player.getUniqueId()));
    }

    public void setVanished(Player player, boolean vanish) {
        UUID uuid = player.getUniqueId();

        if (vanish) {
            // flightGranted is true only when the player could not fly before. Turning vanish off
            // later then revokes the flight this service added and leaves flight the player
            // already had.
            vanishedPlayers.put(uuid, new VanishState(uuid, !player.getAllowFlight()));

            // Set vanish metadata
            player.setMetadata(METADATA_VANISHED, new FixedMetadataValue(plugin, true));
            player.setMetadata(METADATA_VANISH, new FixedMetadataValue(plugin, true));

            // Don't count this player for skipping the night
            player.setSleepingIgnored(true);

            // Hide player from others
            for (Player other : Bukkit.getOnlinePlayers()) {
                // Viewers holding axostaff.vanish.see keep seeing the vanished player. The
                // permission is checked only at this moment, and this service does not re-check it
                // later.
                if (!other.getUniqueId().equals(uuid) && !other.hasPermission("axostaff.vanish.see")) {
                    other.hidePlayer(plugin, player);
                }
            }

            // Enable Fly
            player.setAllowFlight(true);
            
            messageManager.send(player, "vanish.enabled");
            auditService.log(uuid, player.getName(), null, null, AuditAction.VANISH_ENABLE, "Enabled Vanish");
        } else {
            // remove returns null when the player was not vanished. The metadata and visibility
            // steps still run, and flight is then left unchanged.
            VanishState state = vanishedPlayers.remove(uuid);

            player.removeMetadata(METADATA_VANISHED, plugin);
            player.removeMetadata(METADATA_VANISH, plugin);

            player.setSleepingIgnored(false);

            // Show player to others
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!other.getUniqueId().equals(uuid)) {
                    other.showPlayer(plugin, player);
                }
            }

            // Flight that vanishing granted is taken back.
            if (state != null && state.isFlightGranted()) {
                player.setAllowFlight(false);
            }

            messageManager.send(player, "vanish.disabled");
            auditService.log(uuid, player.getName(), null, null, AuditAction.VANISH_DISABLE, "Disabled Vanish");
        }
    }

    /**
     * Works in both directions for a connecting player. If their UUID is still in the map from an
     * earlier session, the vanish effects are reapplied for current viewers. Then, unless the
     * joiner can see vanished staff, every online vanished member is hidden from them.
     */
    public void handleJoin(Player joiningPlayer) {
        // If joiner is vanished, hide them from others and mark them
        if (isVanished(joiningPlayer.getUniqueId())) {
            joiningPlayer.setMetadata(METADATA_VANISHED, new FixedMetadataValue(plugin, true));
            joiningPlayer.setMetadata(METADATA_VANISH, new FixedMetadataValue(plugin, true));
            joiningPlayer.setSleepingIgnored(true);

            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!other.getUniqueId().equals(joiningPlayer.getUniqueId()) && !other.hasPermission("axostaff.vanish.see")) {
                    other.hidePlayer(plugin, joiningPlayer);
                }
            }
        }

        // Ensure joiner doesn't see currently vanished players (unless they have permission)
        if (!joiningPlayer.hasPermission("axostaff.vanish.see")) {
            for (UUID vanishedUuid : vanishedPlayers.keySet()) {
                Player vanished = Bukkit.getPlayer(vanishedUuid);
                if (vanished != null && vanished.isOnline()) {
                    joiningPlayer.hidePlayer(plugin, vanished);
                }
            }
        }
    }

    /**
     * Only the metadata is dropped. The map entry stays, so the player is still vanished when
     * handleJoin sees them again.
     */
    public void handleQuit(Player player) {
        // Remove vanish metadata
        player.removeMetadata(METADATA_VANISHED, plugin);
        player.removeMetadata(METADATA_VANISH, plugin);
    }

    /**
     * Counts online players whose UUID is not in the map; for example, 10 online with 2 vanished
     * gives 8.
     */
    public int getVisibleOnlinePlayersCount() {
        int count = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!isVanished(p.getUniqueId())) {
                count++;
            }
        }
        return count;
    }

    public int getVanishedCount() {
        int count = 0;
        for (UUID uuid : vanishedPlayers.keySet()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live map itself. Callers that modify it change who counts as vanished without
     * any of setVanished's side effects.
     */
    public Map<UUID, VanishState> getVanishedPlayers() {
        return vanishedPlayers;
    }
}
