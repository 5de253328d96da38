package org.bralevan.axostaff.player;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * State kept for an online player from join to quit. Nothing here is stored in the database.
 */
@Getter
public class PlayerSession {

    private final UUID uuid;
    /**
     * Epoch milliseconds of the join, used to add the session's play time on quit.
     */
    private final long joinedAt;
    @Setter
    private volatile boolean staffChatToggled;

    public PlayerSession(UUID uuid, long joinedAt) {
        this.uuid = uuid;
        this.joinedAt = joinedAt;
    }
}
