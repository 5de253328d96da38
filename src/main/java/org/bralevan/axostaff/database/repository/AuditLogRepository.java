/*
 * Stores audit entries in the axo_audit_logs table and reads the newest ones back, taking a fresh
 * connection from the DatabaseManager for each call and closing it through try-with-resources.
 * Writing and reading mirror each other. save flattens an AuditEntry into epoch milliseconds, UUID
 * strings and the action's enum name, and mapResultSet rebuilds the same shape, so the encodings
 * in the two must change together. After each insert, the database-generated id is copied back
 * into the entry.
 */
package org.bralevan.axostaff.database.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bralevan.axostaff.audit.AuditAction;
import org.bralevan.axostaff.audit.AuditEntry;
import org.bralevan.axostaff.database.DatabaseManager;

public class AuditLogRepository {

    private final DatabaseManager dbManager;

    public AuditLogRepository(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    public void save(AuditEntry entry) throws SQLException {
        String sql = "INSERT INTO axo_audit_logs (timestamp, staff_uuid, staff_name, target_uuid, target_name, action, metadata) " +
                     "VALUES (?, ?, ?, ?, ?, ?, ?)";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

            ps.setLong(1, entry.getTimestamp().toEpochMilli());
            // A null staff UUID is stored as the marker CONSOLE rather than SQL NULL, and
            // mapResultSet turns it back into null.
            ps.setString(2, entry.getStaffUuid() != null ? entry.getStaffUuid().toString() : "CONSOLE");
            ps.setString(3, entry.getStaffName());
            ps.setString(4, entry.getTargetUuid() != null ? entry.getTargetUuid().toString() : null);
            ps.setString(5, entry.getTargetName());
            ps.setString(6, entry.getAction().name());
            ps.setString(7, entry.getMetadata());

            ps.executeUpdate();

            // If the driver returns a generated key, it becomes the entry's id; with no key row
            // the id is left unchanged.
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    entry.setId(keys.getLong(1));
                }
            }
        }
    }

    /**
     * Rows come newest first by id, so the order follows insertion rather than the timestamp
     * column; limit is bound directly to the LIMIT placeholder.
     */
    public List<AuditEntry> findRecent(int limit) throws SQLException {
        List<AuditEntry> list = new ArrayList<>();
        String sql = "SELECT id, timestamp, staff_uuid, staff_name, target_uuid, target_name, action, metadata " +
                     "FROM axo_audit_logs ORDER BY id DESC LIMIT ?";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(mapResultSet(rs));
                }
            }
        }
        return list;
    }

    private AuditEntry mapResultSet(ResultSet rs) throws SQLException {
        long id = rs.getLong("id");
        Instant timestamp = Instant.ofEpochMilli(rs.getLong("timestamp"));
        
        String sUuidStr = rs.getString("staff_uuid");
        UUID staffUuid = (sUuidStr != null && !sUuidStr.equals("CONSOLE")) ? UUID.fromString(sUuidStr) : null;
        String staffName = rs.getString("staff_name");

        String tUuidStr = rs.getString("target_uuid");
        // A null or empty target_uuid maps to null. Any other malformed value makes
        // UUID.fromString throw, and so does an action name that valueOf does not recognise.
        UUID targetUuid = (tUuidStr != null && !tUuidStr.isEmpty()) ? UUID.fromString(tUuidStr) : null;
        String targetName = rs.getString("target_name");
        
        AuditAction action = AuditAction.valueOf(rs.getString("action"));
        String metadata = rs.getString("metadata");

        return new AuditEntry(id, timestamp, staffUuid, staffName, targetUuid, targetName, action, metadata);
    }
}
