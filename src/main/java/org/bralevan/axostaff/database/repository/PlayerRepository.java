/*
 * Reads and writes PlayerProfile rows keyed by UUID. Both lookups go through findOne, which binds
 * a single string parameter and maps the first row with mapResultSet, while save tries an UPDATE
 * and falls back to an INSERT. Every method borrows a connection from DatabaseManager and closes
 * it before returning.
 */
package org.bralevan.axostaff.database.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.bralevan.axostaff.database.DatabaseManager;
import org.bralevan.axostaff.player.PlayerProfile;

/**
 * Persists player profiles in axo_players, one row per UUID. Times and play time are epoch
 * milliseconds and milliseconds.
 */
public class PlayerRepository {

    private final DatabaseManager dbManager;

    public PlayerRepository(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * The UUID is compared in its canonical string form, the same form save writes.
     */
    public Optional<PlayerProfile> findByUuid(UUID uuid) throws SQLException {
        return findOne("SELECT uuid, name, first_login, last_login, play_time, ip_address FROM axo_players " +
                       "WHERE uuid = ?", uuid.toString());
    }

    /**
     * Matching ignores case. If several accounts have used the name, the one that logged in last
     * is returned.
     */
    public Optional<PlayerProfile> findByName(String name) throws SQLException {
        // LOWER on both sides makes "Steve" find a row stored as "steve"; LIMIT 1 keeps the result
        // to a single profile.
        return findOne("SELECT uuid, name, first_login, last_login, play_time, ip_address FROM axo_players " +
                       "WHERE LOWER(name) = LOWER(?) ORDER BY last_login DESC LIMIT 1", name);
    }

    /**
     * Updates every column of the profile's row, or inserts the row when the UUID is new.
     */
    public void save(PlayerProfile profile) throws SQLException {
        // Both timestamps of the profile must be non-null, since toEpochMilli is called on them in
        // either branch.
        try (Connection conn = dbManager.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE axo_players SET name = ?, first_login = ?, last_login = ?, play_time = ?, ip_address = ? WHERE uuid = ?")) {
                ps.setString(1, profile.getName());
                ps.setLong(2, profile.getFirstLogin().toEpochMilli());
                ps.setLong(3, profile.getLastLogin().toEpochMilli());
                ps.setLong(4, profile.getPlayTime());
                ps.setString(5, profile.getIpAddress());
                ps.setString(6, profile.getUuid().toString());
                // A count above zero means the row existed and is now current; zero means the UUID
                // is new and falls through to the insert.
                if (ps.executeUpdate() > 0) {
                    return;
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO axo_players (uuid, name, first_login, last_login, play_time, ip_address) VALUES (?, ?, ?, ?, ?, ?)")) {
                ps.setString(1, profile.getUuid().toString());
                ps.setString(2, profile.getName());
                ps.setLong(3, profile.getFirstLogin().toEpochMilli());
                ps.setLong(4, profile.getLastLogin().toEpochMilli());
                ps.setLong(5, profile.getPlayTime());
                ps.setString(6, profile.getIpAddress());
                ps.executeUpdate();
            }
        }
    }

    /**
     * The sql must have exactly one placeholder, which receives value as a string; no matching row
     * gives an empty Optional.
     */
    private Optional<PlayerProfile> findOne(String sql, String value) throws SQLException {
        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(mapResultSet(rs));
                }
            }
        }
        return Optional.empty();
    }

    private PlayerProfile mapResultSet(ResultSet rs) throws SQLException {
        // Times come back as Instants from epoch milliseconds; a stored uuid that is not a valid
        // UUID makes UUID.fromString throw IllegalArgumentException.
        return new PlayerProfile(
                UUID.fromString(rs.getString("uuid")),
                rs.getString("name"),
                Instant.ofEpochMilli(rs.getLong("first_login")),
                Instant.ofEpochMilli(rs.getLong("last_login")),
                rs.getLong("play_time"),
                rs.getString("ip_address")
        );
    }
}
