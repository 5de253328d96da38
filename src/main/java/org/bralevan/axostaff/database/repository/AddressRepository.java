/*
 * Tracks which network addresses each account has connected from and links accounts through shared
 * addresses. recordAddress writes or refreshes one row, findAssociatedUuids reads the links with a
 * self-join, and purgeOldAddresses drops stale rows. Each call opens its own connection from
 * DatabaseManager and closes it before returning.
 */
package org.bralevan.axostaff.database.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bralevan.axostaff.database.DatabaseManager;

/**
 * Keeps one row per account and address in axo_addresses, with first and last seen times in epoch
 * milliseconds.
 */
public class AddressRepository {

    private final DatabaseManager dbManager;

    public AddressRepository(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * Moves last_seen on for a known account and address, and adds a row otherwise.
     */
    public void recordAddress(UUID uuid, String address) throws SQLException {
        // One reading serves both columns, so a new row starts with first_seen equal to last_seen.
        long now = System.currentTimeMillis();
        try (Connection conn = dbManager.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE axo_addresses SET last_seen = ? WHERE uuid = ? AND address = ?")) {
                ps.setLong(1, now);
                ps.setString(2, uuid.toString());
                ps.setString(3, address);
                // An update count of zero means the pair has not been seen, and only then is a row
                // inserted; first_seen of an existing row is never touched.
                if (ps.executeUpdate() > 0) {
                    return;
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO axo_addresses (uuid, address, first_seen, last_seen) VALUES (?, ?, ?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, address);
                ps.setLong(3, now);
                ps.setLong(4, now);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Every other account that has used any address this account used.
     */
    public Set<UUID> findAssociatedUuids(UUID uuid) throws SQLException {
        // LinkedHashSet keeps the order the rows arrive in and drops repeats.
        Set<UUID> result = new LinkedHashSet<>();
        String sql = "SELECT DISTINCT other.uuid FROM axo_addresses own " +
                     "JOIN axo_addresses other ON other.address = own.address " +
                     "WHERE own.uuid = ? AND other.uuid <> ?";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, uuid.toString());
            ps.setString(2, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(UUID.fromString(rs.getString(1)));
                }
            }
        }
        return result;
    }

    /**
     * Deletes rows last seen before the cutoff, in epoch milliseconds.
     */
    public void purgeOldAddresses(long cutoff) throws SQLException {
        // The test is strict, so a row last seen exactly at the cutoff is kept.
        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM axo_addresses WHERE last_seen < ?")) {
            ps.setLong(1, cutoff);
            ps.executeUpdate();
        }
    }
}
