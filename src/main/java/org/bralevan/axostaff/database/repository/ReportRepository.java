/*
 * Maps Report objects to and from axo_reports. save inserts a new row and writes the generated id
 * back into the report, and update rewrites only the fields that change as a report is handled.
 * The finders rebuild reports through mapResultSet from the shared COLUMNS list. OPEN and ASSIGNED
 * are the statuses treated as active, and each method opens and closes its own connection.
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
import org.bralevan.axostaff.report.Report;
import org.bralevan.axostaff.report.ReportStatus;

/**
 * Persists reports in axo_reports. Times are epoch milliseconds; the staff and resolution columns
 * stay NULL until a report is handled.
 */
public class ReportRepository {

    /**
     * Shared by findById and findActiveReports so both select what mapResultSet reads by column
     * name; a column added to the mapping must be added here too.
     */
    private static final String COLUMNS = "id, reporter_uuid, reporter_name, reported_uuid, reported_name, reason, " +
            "created_at, status, assigned_staff_uuid, assigned_staff_name, resolved_at, resolution";

    private final DatabaseManager dbManager;

    public ReportRepository(DatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    public void save(Report report) throws SQLException {
        // id is left out so the database assigns it.
        String sql = "INSERT INTO axo_reports (reporter_uuid, reporter_name, reported_uuid, reported_name, reason, " +
                     "created_at, status, assigned_staff_uuid, assigned_staff_name, resolved_at, resolution) " +
                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

            ps.setString(1, report.getReporterUuid().toString());
            ps.setString(2, report.getReporterName());
            ps.setString(3, report.getReportedUuid().toString());
            ps.setString(4, report.getReportedName());
            ps.setString(5, report.getReason());
            ps.setLong(6, report.getCreatedAt().toEpochMilli());
            ps.setString(7, report.getStatus().name());
            // A null staff UUID is bound as NULL rather than as the text "null".
            ps.setString(8, report.getAssignedStaffUuid() != null ? report.getAssignedStaffUuid().toString() : null);
            ps.setString(9, report.getAssignedStaffName());
            // setObject takes the boxed Long or null, so an unresolved report stores NULL; setLong
            // could only write a number.
            ps.setObject(10, report.getResolvedAt() != null ? report.getResolvedAt().toEpochMilli() : null);
            ps.setString(11, report.getResolution());

            ps.executeUpdate();

            // If the driver returns no key, the report keeps whatever id it had.
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    report.setId(keys.getLong(1));
                }
            }
        }
    }

    /**
     * Rewrites the status, assigned staff and resolution columns of the report's id.
     */
    public void update(Report report) throws SQLException {
        // Reporter, reported player, reason and created_at are never rewritten, so those values of
        // the Report object are ignored here.
        String sql = "UPDATE axo_reports SET status = ?, assigned_staff_uuid = ?, assigned_staff_name = ?, " +
                     "resolved_at = ?, resolution = ? WHERE id = ?";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, report.getStatus().name());
            ps.setString(2, report.getAssignedStaffUuid() != null ? report.getAssignedStaffUuid().toString() : null);
            ps.setString(3, report.getAssignedStaffName());
            ps.setObject(4, report.getResolvedAt() != null ? report.getResolvedAt().toEpochMilli() : null);
            ps.setString(5, report.getResolution());
            // An id with no row updates nothing and raises no error, so the report must have been
            // saved first.
            ps.setLong(6, report.getId());

            ps.executeUpdate();
        }
    }

    /**
     * Empty when no report has the id.
     */
    public Optional<Report> findById(long id) throws SQLException {
        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT " + COLUMNS + " FROM axo_reports WHERE id = ?")) {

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
     * OPEN and ASSIGNED reports, newest first by id.
     */
    public List<Report> findActiveReports(int limit, int offset) throws SQLException {
        List<Report> list = new ArrayList<>();
        // With limit 10 and offset 20 this returns the third page of ten, counting down from the
        // highest id.
        String sql = "SELECT " + COLUMNS + " FROM axo_reports WHERE status IN (?, ?) ORDER BY id DESC LIMIT ? OFFSET ?";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, ReportStatus.OPEN.name());
            ps.setString(2, ReportStatus.ASSIGNED.name());
            ps.setInt(3, limit);
            ps.setInt(4, offset);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(mapResultSet(rs));
                }
            }
        }
        return list;
    }

    /**
     * Counts the reporter's reports that are still OPEN or ASSIGNED.
     */
    public int countOpenByReporter(UUID reporterUuid) throws SQLException {
        // COUNT(*) yields a row even with no matches, so the fallback below only guards an
        // unexpected empty result.
        String sql = "SELECT COUNT(*) FROM axo_reports WHERE reporter_uuid = ? AND status IN (?, ?)";

        try (Connection conn = dbManager.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, reporterUuid.toString());
            ps.setString(2, ReportStatus.OPEN.name());
            ps.setString(3, ReportStatus.ASSIGNED.name());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        }
        return 0;
    }

    private Report mapResultSet(ResultSet rs) throws SQLException {
        String assignedStr = rs.getString("assigned_staff_uuid");
        // An empty string is treated like NULL, meaning no staff assigned.
        UUID assignedUuid = assignedStr != null && !assignedStr.isEmpty() ? UUID.fromString(assignedStr) : null;
        long resolvedEpoch = rs.getLong("resolved_at");
        // getLong returns 0 for NULL, so wasNull is checked right after it; a stored 0 or negative
        // value also reads as not resolved.
        Instant resolvedAt = !rs.wasNull() && resolvedEpoch > 0 ? Instant.ofEpochMilli(resolvedEpoch) : null;

        return new Report(
                rs.getLong("id"),
                UUID.fromString(rs.getString("reporter_uuid")),
                rs.getString("reporter_name"),
                UUID.fromString(rs.getString("reported_uuid")),
                rs.getString("reported_name"),
                rs.getString("reason"),
                Instant.ofEpochMilli(rs.getLong("created_at")),
                ReportStatus.fromString(rs.getString("status")),
                assignedUuid,
                rs.getString("assigned_staff_name"),
                resolvedAt,
                rs.getString("resolution")
        );
    }
}
