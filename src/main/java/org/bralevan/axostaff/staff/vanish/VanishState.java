package org.bralevan.axostaff.staff.vanish;

import java.time.Instant;
import java.util.UUID;

/**
 * Holds when vanish was enabled. setVanished(true) creates a fresh instance each time, resetting
 * the timestamp.
 */
public class VanishState {
    private final UUID uuid;
    private final Instant vanishedAt;

    public VanishState(UUID uuid) {
        this.uuid = uuid;
        this.vanishedAt = Instant.now();
    }

    public UUID getUuid() { return uuid; }
    public Instant getVanishedAt() { return vanishedAt; }
}
