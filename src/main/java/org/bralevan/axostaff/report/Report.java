/*
 * Holds one player report. Who reported whom, why and when are fixed at construction. The id,
 * status, assigned staff and resolution details change through setters while the report is
 * handled.
 */
package org.bralevan.axostaff.report;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * A player report as stored in axo_reports. The staff and resolution fields stay null until the
 * report is handled.
 */
@Getter
public class Report {

    @Setter
    private long id;
    private final UUID reporterUuid;
    private final String reporterName;
    private final UUID reportedUuid;
    private final String reportedName;
    private final String reason;
    private final Instant createdAt;
    /**
     * Nothing in this class ties the status to the staff or resolution fields, so code that
     * handles a report must set them together.
     */
    @Setter
    private ReportStatus status;
    @Setter
    private UUID assignedStaffUuid;
    @Setter
    private String assignedStaffName;
    @Setter
    private Instant resolvedAt;
    @Setter
    private String resolution;

    /**
     * Every field is a parameter, including status and resolution, so a report can be rebuilt in
     * an already handled state.
     */
    public Report(long id, UUID reporterUuid, String reporterName, UUID reportedUuid, String reportedName,
                  String reason, Instant createdAt, ReportStatus status, UUID assignedStaffUuid,
                  String assignedStaffName, Instant resolvedAt, String resolution) {
        this.id = id;
        this.reporterUuid = reporterUuid;
        this.reporterName = reporterName;
        this.reportedUuid = reportedUuid;
        this.reportedName = reportedName;
        this.reason = reason;
        this.createdAt = createdAt;
        this.status = status;
        this.assignedStaffUuid = assignedStaffUuid;
        this.assignedStaffName = assignedStaffName;
        this.resolvedAt = resolvedAt;
        this.resolution = resolution;
    }
}
