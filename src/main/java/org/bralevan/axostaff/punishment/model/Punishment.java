/*
 * Holds one punishment record. Target, staff, type, reason and timing are fixed at construction,
 * while the id, the active flag and the removal details can change through setters. isExpired and
 * getRemainingDuration read the clock on every call, and isActiveAndValid combines the active flag
 * with the expiry check.
 */
package org.bralevan.axostaff.punishment.model;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * One punishment as stored in axo_punishments. A null staffUuid stands for the console, and a
 * permanent punishment has a null expiresAt.
 */
@Getter
public class Punishment {

    @Setter
    private long id;
    private final String publicId;
    private final UUID targetUuid;
    private final String targetName;
    private final UUID staffUuid;
    private final String staffName;
    private final PunishmentType type;
    private final String reason;
    private final Instant createdAt;
    private final Instant expiresAt;
    private final boolean permanent;
    /**
     * The field is volatile, so a change to the active flag made on one thread is seen by readers
     * on another without locking.
     */
    @Setter
    private volatile boolean active;
    private final boolean silent;

    /**
     * The constructor never sets these four removal fields, so they stay null until their setters
     * are called.
     */
    @Setter
    private Instant removedAt;
    @Setter
    private UUID removedByUuid;
    @Setter
    private String removedByName;
    @Setter
    private String removeReason;

    public Punishment(long id, String publicId, UUID targetUuid, String targetName, UUID staffUuid, String staffName,
                      PunishmentType type, String reason, Instant createdAt, Instant expiresAt,
                      boolean permanent, boolean active, boolean silent) {
        this.id = id;
        this.publicId = publicId;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.staffUuid = staffUuid;
        this.staffName = staffName;
        this.type = type;
        this.reason = reason;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.permanent = permanent;
        this.active = active;
        this.silent = silent;
    }

    /**
     * Permanent punishments and those without an expiry never expire.
     */
    public boolean isExpired() {
        // Expiry is inclusive: at exactly expiresAt, isBefore is false, so the punishment already
        // counts as expired.
        return !permanent && expiresAt != null && !Instant.now().isBefore(expiresAt);
    }

    /**
     * Time left until expiry, never negative. Zero for punishments without an expiry.
     */
    public Duration getRemainingDuration() {
        if (permanent || expiresAt == null) return Duration.ZERO;
        Duration remaining = Duration.between(Instant.now(), expiresAt);
        // Example: five minutes after expiresAt, between gives minus five minutes, and zero is
        // returned.
        return remaining.isNegative() ? Duration.ZERO : remaining;
    }

    /**
     * An inactive punishment is never valid, even before it expires.
     */
    public boolean isActiveAndValid() {
        return active && !isExpired();
    }
}
