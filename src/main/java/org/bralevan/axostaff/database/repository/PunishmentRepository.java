/*
 * Stores punishments in the axo_punishments table and loads them back as Punishment objects, with
 * each method taking its own connection from the DatabaseManager and closing it before returning.
 * save inserts the full record and writes the generated id into the object. update later rewrites
 * only the active flag and the removal fields for that id, so it needs an id set by save or by a
 * load. Every query selects the same column list and hands rows to mapResultSet, which undoes the
 * encodings chosen on write: epoch milliseconds for instants, 0 for no expiry, and CONSOLE for a
 * missing staff UUID.
 */
package org.bralevan.axostaff.database.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bralevan.axostaff.database.DatabaseManager;
import org.bralevan.axostaff.punishment.model.Punishment;
import org.bralevan.axostaff.punishment.model.PunishmentType;

public class PunishmentRepository {

    private final DatabaseManager dbManager;

    public PunishmentRepository(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    public void save(Punishment punishment) throws SQLException {
        String sql = "INSERT INTO axo_punishments (public_id, target_uuid, target_name, staff_uuid, staff_name, " +
                     "type, reason, created_at, expires_at, permanent, active, silent, " +
                     "removed_at, removed_by_uuid, removed_by_name, remove_reason) " +
                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

            ps.setString(1, punishment.getPublicId());
            ps.setString(2, punishment.getTargetUuid().toString());
            ps.setString(3, punishment.getTargetName());
            // A null staff UUID becomes the string CONSOLE; the target UUID has no such fallback
            // and must not be null.
            ps.setString(4, punishment.getStaffUuid() != null ? punishment.getStaffUuid().toString() : "CONSOLE");
            ps.setString(5, punishment.getStaffName());
            ps.setString(6, punishment.getType().name());
            ps.setString(7, punishment.getReason());
            ps.setLong(8, punishment.getCreatedAt().toEpochMilli());
            // A missing expiry is written as 0, not NULL. mapResultSet maps any value of 0 or
            // below back to null, so 0 can never stand for a real expiry instant.
            ps.setLong(9, punishment.getExpiresAt() != null ? punishment.getExpiresAt().toEpochMilli() : 0);
            ps.setBoolean(10, punishment.isPermanent());
            ps.setBoolean(11, punishment.isActive());
            ps.setBoolean(12, punishment.isSilent());
            // setObject with a boxed Long lets a punishment that was never removed store SQL NULL,
            // which mapResultSet detects with wasNull.
            ps.setObject(13, punishment.getRemovedAt() != null ? punishment.getRemovedAt().toEpochMilli() : null);
            ps.setString(14, punishment.getRemovedByUuid() != null ? punishment.getRemovedByUuid().toString() : null);
            ps.setString(15, punishment.getRemovedByName());
            ps.setString(16, punishment.getRemoveReason());

            ps.executeUpdate();

            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    punishment.setId(keys.getLong(1));
                }
            }
        }
    }

    /**
     * Only active and the removal columns are written; reason, type and expiry stay as first
     * saved. An id with no matching row updates nothing and raises no error.
     */
    public void update(Punishment punishment) throws SQLException {
        String sql = "UPDATE axo_punishments SET active = ?, removed_at = ?, removed_by_uuid = ?, " +
                     "removed_by_name = ?, remove_reason = ? WHERE id = ?";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setBoolean(1, punishment.isActive());
            ps.setObject(2, punishment.getRemovedAt() != null ? punishment.getRemovedAt().toEpochMilli() : null);
            ps.setString(3, punishment.getRemovedByUuid() != null ? punishment.getRemovedByUuid().toString() : null);
            ps.setString(4, punishment.getRemovedByName());
            ps.setString(5, punishment.getRemoveReason());
            ps.setLong(6, punishment.getId());

            ps.executeUpdate();
        }
    }

    /**
     * Filters on the active column only, not on expires_at, so a timed punishment whose expiry has
     * passed is still returned while active is 1.
     */
    public List<Punishment> findAllActive() throws SQLException {
        List<Punishment> punishments = new ArrayList<>();
        String sql = "SELECT id, public_id, target_uuid, target_name, staff_uuid, staff_name, " +
                     "type, reason, created_at, expires_at, permanent, active, silent, " +
                     "removed_at, removed_by_uuid, removed_by_name, remove_reason " +
                     "FROM axo_punishments WHERE active = 1";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                punishments.add(mapResultSet(rs));
            }
        }
        return punishments;
    }

    /**
     * If several active rows share the target and type, the one with the highest id, which is the
     * most recently inserted, is returned.
     */
    public Optional<Punishment> findActiveByTarget(UUID targetUuid, PunishmentType type) throws SQLException {
        String sql = "SELECT id, public_id, target_uuid, target_name, staff_uuid, staff_name, " +
                     "type, reason, created_at, expires_at, permanent, active, silent, " +
                     "removed_at, removed_by_uuid, removed_by_name, remove_reason " +
                     "FROM axo_punishments WHERE target_uuid = ? AND type = ? AND active = 1 ORDER BY id DESC LIMIT 1";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, targetUuid.toString());
            ps.setString(2, type.name());

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(mapResultSet(rs));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * LOWER on both sides makes the match case-insensitive, so abc and ABC find the same row. With
     * several matches, the first row the database returns is used, because the query has no ORDER
     * BY.
     */
    public Optional<Punishment> findByPublicId(String publicId) throws SQLException {
        String sql = "SELECT id, public_id, target_uuid, target_name, staff_uuid, staff_name, " +
                     "type, reason, created_at, expires_at, permanent, active, silent, " +
                     "removed_at, removed_by_uuid, removed_by_name, remove_reason " +
                     "FROM axo_punishments WHERE LOWER(public_id) = LOWER(?)";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, publicId);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(mapResultSet(rs));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns one page of a target's punishments, active or not, highest id first; a null
     * filterType includes every type.
     */
    public List<Punishment> findHistory(UUID targetUuid, PunishmentType filterType, int limit, int offset) throws SQLException {
        List<Punishment> list = new ArrayList<>();
        String sql;
        if (filterType == null) {
            sql = "SELECT id, public_id, target_uuid, target_name, staff_uuid, staff_name, " +
                  "type, reason, created_at, expires_at, permanent, active, silent, " +
                  "removed_at, removed_by_uuid, removed_by_name, remove_reason " +
                  "FROM axo_punishments WHERE target_uuid = ? ORDER BY id DESC LIMIT ? OFFSET ?";
        } else {
            sql = "SELECT id, public_id, target_uuid, target_name, staff_uuid, staff_name, " +
                  "type, reason, created_at, expires_at, permanent, active, silent, " +
                  "removed_at, removed_by_uuid, removed_by_name, remove_reason " +
                  "FROM axo_punishments WHERE target_uuid = ? AND type = ? ORDER BY id DESC LIMIT ? OFFSET ?";
        }

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, targetUuid.toString());
            // Placeholder positions shift with the filter. Without a type, limit and offset are
            // parameters 2 and 3; with a type, the type name takes 2 and they move to 3 and 4. For
            // the third page of 10 entries, pass limit 10 and offset 20.
            if (filterType == null) {
                ps.setInt(2, limit);
                ps.setInt(3, offset);
            } else {
                ps.setString(2, filterType.name());
                ps.setInt(3, limit);
                ps.setInt(4, offset);
            }

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(mapResultSet(rs));
                }
            }
        }
        return list;
    }

    public Map<PunishmentType, Integer> countHistoryByType(UUID targetUuid) throws SQLException {
        // Every type is seeded with 0 first, so the map has an entry for each PunishmentType even
        // when the target has none of that type.
        Map<PunishmentType, Integer> counts = new EnumMap<>(PunishmentType.class);
        for (PunishmentType type : PunishmentType.values()) {
            counts.put(type, 0);
        }
        String sql = "SELECT type, COUNT(*) as count FROM axo_punishments WHERE target_uuid = ? GROUP BY type";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, targetUuid.toString());

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    PunishmentType type = PunishmentType.fromString(rs.getString("type"));
                    // Rows whose stored type fromString maps to null are skipped instead of
                    // failing the whole count.
                    if (type != null) {
                        counts.put(type, rs.getInt("count"));
                    }
                }
            }
        }
        return counts;
    }

    public int countWarns(UUID targetUuid) throws SQLException {
        // Counts every WARN row for the target, including inactive or removed ones, since there is
        // no active filter; the type name is written into the SQL as a literal.
        String sql = "SELECT COUNT(*) FROM axo_punishments WHERE target_uuid = ? AND type = 'WARN'";
        try (Connection conn = dbManager.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, targetUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt(1);
                    }
                }
            }
        }
        // COUNT(*) always yields one row, so this fallback is reached only if the driver returns
        // none.
        return 0;
    }

    private Punishment mapResultSet(ResultSet rs) throws SQLException {
        long id = rs.getLong("id");
        String publicId = rs.getString("public_id");
        // target_uuid is parsed without a null check, so a NULL or malformed value makes this
        // throw and aborts the whole query result.
        UUID targetUuid = UUID.fromString(rs.getString("target_uuid"));
        String targetName = rs.getString("target_name");
        
        String staffUuidStr = rs.getString("staff_uuid");
        // CONSOLE and NULL both yield a null staff UUID, mirroring the fallback in save.
        UUID staffUuid = (staffUuidStr != null && !staffUuidStr.equals("CONSOLE")) ? UUID.fromString(staffUuidStr) : null;
        String staffName = rs.getString("staff_name");
        
        PunishmentType type = PunishmentType.fromString(rs.getString("type"));
        String reason = rs.getString("reason");
        Instant createdAt = Instant.ofEpochMilli(rs.getLong("created_at"));
        long expiresAtEpoch = rs.getLong("expires_at");
        Instant expiresAt = expiresAtEpoch > 0 ? Instant.ofEpochMilli(expiresAtEpoch) : null;
        boolean permanent = rs.getBoolean("permanent");
        boolean active = rs.getBoolean("active");
        boolean silent = rs.getBoolean("silent");

        // The constructor covers the fields set at creation. Removal details are applied
        // afterwards through setters, and they stay unset when their columns are empty.
        Punishment p = new Punishment(id, publicId, targetUuid, targetName, staffUuid, staffName, 
                type, reason, createdAt, expiresAt, permanent, active, silent);
        
        long removedAtEpoch = rs.getLong("removed_at");
        // getLong returns 0 for SQL NULL, so wasNull detects a real NULL, and the > 0 check also
        // treats a stored 0 as not removed.
        if (!rs.wasNull() && removedAtEpoch > 0) {
            p.setRemovedAt(Instant.ofEpochMilli(removedAtEpoch));
        }
        String removedByStr = rs.getString("removed_by_uuid");
        // An empty string or CONSOLE leaves the remover UUID unset; removed_by_name below is
        // copied regardless.
        if (removedByStr != null && !removedByStr.isEmpty() && !removedByStr.equals("CONSOLE")) {
            p.setRemovedByUuid(UUID.fromString(removedByStr));
        }
        p.setRemovedByName(rs.getString("removed_by_name"));
        p.setRemoveReason(rs.getString("remove_reason"));

        return p;
    }
}
