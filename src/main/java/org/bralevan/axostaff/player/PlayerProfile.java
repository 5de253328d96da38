package org.bralevan.axostaff.player;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;

/**
 * A player who has joined before, as stored in axo_players. playTime is in milliseconds and
 * ipAddress is the address of the last login.
 */
@Getter
public class PlayerProfile {

    private final UUID uuid;
    private final String name;
    private final Instant firstLogin;
    private final Instant lastLogin;
    private final long playTime;
    private final String ipAddress;

    public PlayerProfile(UUID uuid, String name, Instant firstLogin, Instant lastLogin, long playTime, String ipAddress) {
        this.uuid = uuid;
        this.name = name;
        this.firstLogin = firstLogin;
        this.lastLogin = lastLogin;
        this.playTime = playTime;
        this.ipAddress = ipAddress;
    }
}
