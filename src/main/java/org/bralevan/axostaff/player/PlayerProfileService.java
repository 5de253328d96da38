package org.bralevan.axostaff.player;

import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.database.repository.PlayerRepository;
import org.bralevan.axostaff.util.SchedulerUtil;
import org.bukkit.entity.Player;

/**
 * Keeps each player's stored profile current on join and quit, and holds the sessions of online
 * players. Database work runs off the main thread.
 */
public class PlayerProfileService {

    private final PlayerRepository repository;
    private final PlayerLookupService lookupService;
    private final Logger logger;
    private final Map<UUID, PlayerSession> sessions = new ConcurrentHashMap<>();

    public PlayerProfileService(PlayerRepository repository, PlayerLookupService lookupService, Logger logger) {
        this.repository = repository;
        this.lookupService = lookupService;
        this.logger = logger;
    }

    /**
     * Opens the session at once, then stores the current name, address and login time. The first
     * login and play time of a known player are kept.
     */
    public void handleJoin(Player player) {
        UUID uuid = player.getUniqueId();
        String name = player.getName();
        InetSocketAddress address = player.getAddress();
        String ip = address != null && address.getAddress() != null ? address.getAddress().getHostAddress() : "Unknown";
        Instant now = Instant.now();
        sessions.put(uuid, new PlayerSession(uuid, now.toEpochMilli()));

        SchedulerUtil.runAsync(() -> {
            try {
                Optional<PlayerProfile> existing = lookupService.lookupByUuid(uuid);
                repository.save(new PlayerProfile(uuid, name,
                        existing.map(PlayerProfile::getFirstLogin).orElse(now), now,
                        existing.map(PlayerProfile::getPlayTime).orElse(0L), ip));
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to save profile of " + name + ": " + e.getMessage());
            }
        });
    }

    /**
     * Closes the session and adds its length to the stored play time. A player without a session
     * is ignored.
     */
    public void handleQuit(Player player) {
        PlayerSession session = sessions.remove(player.getUniqueId());
        if (session == null) return;
        long played = System.currentTimeMillis() - session.getJoinedAt();

        SchedulerUtil.runAsync(() -> {
            try {
                Optional<PlayerProfile> existing = lookupService.lookupByUuid(session.getUuid());
                if (existing.isEmpty()) return;
                PlayerProfile p = existing.get();
                repository.save(new PlayerProfile(p.getUuid(), p.getName(), p.getFirstLogin(), p.getLastLogin(),
                        p.getPlayTime() + played, p.getIpAddress()));
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to save play time of " + player.getName() + ": " + e.getMessage());
            }
        });
    }

    public Optional<PlayerSession> getSession(UUID uuid) {
        return Optional.ofNullable(sessions.get(uuid));
    }
}
