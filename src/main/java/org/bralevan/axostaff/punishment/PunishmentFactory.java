/*
 * Creates new Punishment objects with a random public id in the form "AXO-" plus six characters, a
 * creation time of now, and an expiry derived from the given duration, where null means permanent.
 */
package org.bralevan.axostaff.punishment;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.punishment.model.PunishmentType;

public class PunishmentFactory {

    /**
     * 32 characters, with I, O, 0 and 1 left out.
     */
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generatePublicId() {
        StringBuilder sb = new StringBuilder("AXO-");
        // Six draws from 32 characters give 32^6 = 1,073,741,824 possible ids; uniqueness is not
        // checked here.
        for (int i = 0; i < 6; i++) {
            sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }

    public static Punishment create(UUID targetUuid, String targetName, UUID staffUuid, String staffName, PunishmentType type, String reason, Duration duration, boolean silent) {
        String publicId = generatePublicId();
        Instant createdAt = Instant.now();
        boolean permanent = (duration == null);
        // For example, a duration of 7 days created at time T expires at T plus 7 days; a null
        // duration sets permanent to true and expiresAt to null.
        Instant expiresAt = permanent ? null : createdAt.plus(duration);

        return new Punishment(
                0L,
                publicId,
                targetUuid,
                targetName,
                staffUuid,
                staffName,
                type,
                reason,
                createdAt,
                expiresAt,
                permanent,
                true,
                silent
        );
    }
}
