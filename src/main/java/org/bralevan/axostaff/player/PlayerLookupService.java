package org.bralevan.axostaff.player;

import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bralevan.axostaff.database.repository.PlayerRepository;
import org.bralevan.axostaff.util.SchedulerUtil;

/**
 * Finds stored profiles of players who have joined before. A failed query reads as no profile.
 */
public class PlayerLookupService {

    private final PlayerRepository repository;

    public PlayerLookupService(PlayerRepository repository) {
        this.repository = repository;
    }

    /**
     * Looks the name up off the main thread, ignoring case. The future may complete on that
     * thread.
     */
    public CompletableFuture<Optional<PlayerProfile>> lookupProfile(String name) {
        return SchedulerUtil.supplyAsync(() -> {
            try {
                return repository.findByName(name);
            } catch (SQLException e) {
                return Optional.empty();
            }
        });
    }

    /**
     * Blocking: call it off the main thread.
     */
    public Optional<PlayerProfile> lookupByUuid(UUID uuid) {
        try {
            return repository.findByUuid(uuid);
        } catch (SQLException e) {
            return Optional.empty();
        }
    }
}
