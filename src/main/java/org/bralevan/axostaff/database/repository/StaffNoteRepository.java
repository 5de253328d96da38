/*
 * Saves, lists, fetches and deletes StaffNote rows. staff_uuid is stored as text, so a note with a
 * null staff UUID, as written by the console, is saved with the marker "CONSOLE". mapResultSet
 * turns that marker back into null, so the note's author survives a round trip. Each method opens
 * and closes its own connection.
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
import java.util.Optional;
import java.util.UUID;

import org.bralevan.axostaff.database.DatabaseManager;
import org.bralevan.axostaff.note.StaffNote;

/**
 * Persists staff notes in axo_staff_notes, with "CONSOLE" standing for a null staff UUID.
 */
public class StaffNoteRepository {

    private final DatabaseManager dbManager;

    public StaffNoteRepository(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * The note's target UUID and creation time must be non-null, as toString and toEpochMilli are
     * called on them; the id is left to the database.
     */
    public void save(StaffNote note) throws SQLException {
        String sql = "INSERT INTO axo_staff_notes (target_uuid, target_name, staff_uuid, staff_name, note, created_at) " +
                     "VALUES (?, ?, ?, ?, ?, ?)";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

            ps.setString(1, note.getTargetUuid().toString());
            ps.setString(2, note.getTargetName());
            // A null staff UUID is written as the marker, so the column never holds NULL for such
            // notes.
            ps.setString(3, note.getStaffUuid() != null ? note.getStaffUuid().toString() : "CONSOLE");
            ps.setString(4, note.getStaffName());
            ps.setString(5, note.getNote());
            ps.setLong(6, note.getCreatedAt().toEpochMilli());

            ps.executeUpdate();

            // The generated id is written into the note so callers can refer to it, for example to
            // delete it; without a returned key the id stays unchanged.
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    note.setId(keys.getLong(1));
                }
            }
        }
    }

    /**
     * The target's notes, newest first by id.
     */
    public List<StaffNote> findByTarget(UUID targetUuid) throws SQLException {
        // Empty when the target has no notes.
        List<StaffNote> list = new ArrayList<>();
        String sql = "SELECT id, target_uuid, target_name, staff_uuid, staff_name, note, created_at " +
                     "FROM axo_staff_notes WHERE target_uuid = ? ORDER BY id DESC";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, targetUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(mapResultSet(rs));
                }
            }
        }
        return list;
    }

    public Optional<StaffNote> findById(long id) throws SQLException {
        String sql = "SELECT id, target_uuid, target_name, staff_uuid, staff_name, note, created_at " +
                     "FROM axo_staff_notes WHERE id = ?";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(mapResultSet(rs));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns false when no note has the id.
     */
    public boolean delete(long id) throws SQLException {
        // The affected-row count tells whether a note was removed.
        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM axo_staff_notes WHERE id = ?")) {
            ps.setLong(1, id);
            return ps.executeUpdate() > 0;
        }
    }

    private StaffNote mapResultSet(ResultSet rs) throws SQLException {
        String staffUuidStr = rs.getString("staff_uuid");
        // Both NULL and "CONSOLE" become a null UUID, so a console note read back looks the same
        // as it did before save.
        UUID staffUuid = (staffUuidStr != null && !staffUuidStr.equals("CONSOLE")) ? UUID.fromString(staffUuidStr) : null;

        // created_at is read as epoch milliseconds, the form save wrote.
        return new StaffNote(
                rs.getLong("id"),
                UUID.fromString(rs.getString("target_uuid")),
                rs.getString("target_name"),
                staffUuid,
                rs.getString("staff_name"),
                rs.getString("note"),
                Instant.ofEpochMilli(rs.getLong("created_at"))
        );
    }
}
