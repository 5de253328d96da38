package org.bralevan.axostaff.staff.vanish;

import java.time.Instant;
import java.util.UUID;

/**
 * Holds when vanish was enabled and whether it granted flight. setVanished(true) creates a fresh
 * instance each time, resetting the timestamp.
 */
public class VanishState {
    private final UUID uuid;
    private final Instant vanishedAt;
    private final boolean flightGranted;

    public VanishState(UUID uuid, boolean flightGranted) {
        this.uuid = uuid;
        this.vanishedAt = Instant.now();
        this.flightGranted = flightGranted;
    }

    public UUID getUuid() { return uuid; }
    public Instant getVanishedAt() { return vanishedAt; }
    public boolean isFlightGranted() { return flightGranted; }
}
