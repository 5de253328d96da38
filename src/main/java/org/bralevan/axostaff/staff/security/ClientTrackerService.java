package org.bralevan.axostaff.staff.security;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Keeps the client brand each player's client declared, in memory, so it can still be looked up
 * after the player leaves. The brand is whatever the client sends and may be false.
 */
public class ClientTrackerService {

    public record ClientInfo(String name, String brand, Instant lastSeen) {
    }

    private final Map<UUID, ClientInfo> clients = new ConcurrentHashMap<>();

    /**
     * Stores the brand the client declares now. When it has declared none, nothing is stored
     * unless force is set, in which case the brand reads "desconocida".
     */
    public void record(Player player, boolean force) {
        String brand = player.getClientBrandName();
        if (brand == null && !force) return;
        clients.put(player.getUniqueId(), new ClientInfo(player.getName(), brand != null ? brand : "desconocida", Instant.now()));
    }

    /**
     * Finds by UUID text, or else by the last name seen, ignoring case.
     */
    public Optional<ClientInfo> find(String target) {
        try {
            return Optional.ofNullable(clients.get(UUID.fromString(target)));
        } catch (IllegalArgumentException ignored) {
            return clients.values().stream().filter(info -> info.name().equalsIgnoreCase(target)).findFirst();
        }
    }
}
