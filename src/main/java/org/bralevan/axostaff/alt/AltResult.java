/*
 * Holds one immutable snapshot of a linked account as AltDetector produced it. banReason is null
 * whenever banned is false, because the detector takes the reason only from an active ban that is
 * present.
 */
package org.bralevan.axostaff.alt;

import java.time.Instant;
import java.util.UUID;

public class AltResult {

    private final UUID uuid;
    private final String name;
    private final Instant lastSeen;
    private final boolean online;
    private final boolean banned;
    private final String banReason;

    public AltResult(UUID uuid, String name, Instant lastSeen, boolean online, boolean banned, String banReason) {
        this.uuid = uuid;
        this.name = name;
        this.lastSeen = lastSeen;
        this.online = online;
        this.banned = banned;
        this.banReason = banReason;
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public Instant getLastSeen() { return lastSeen; }
    public boolean isOnline() { return online; }
    public boolean isBanned() { return banned; }
    public String getBanReason() { return banReason; }
}
