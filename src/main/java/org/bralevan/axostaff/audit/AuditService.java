package org.bralevan.axostaff.audit;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.database.repository.AuditLogRepository;
import org.bralevan.axostaff.util.SchedulerUtil;

/**
 * Central recorder for staff actions.
 * Asynchronously commits logs to the audit log repository.
 */
public class AuditService {

    private final AuditLogRepository repository;
    private final Logger logger;

    public AuditService(AuditLogRepository repository, Logger logger) {
        this.repository = repository;
        this.logger     = logger;
    }

    /**
     * Records a staff action asynchronously.
     *
     * @param staffUuid   UUID of the staff member performing the action
     * @param staffName   name of the staff member
     * @param targetUuid  UUID of the target player
     * @param targetName  name of the target player
     * @param action      the logged action type
     * @param metadata    description or context metadata
     */
    public void log(UUID staffUuid, String staffName, UUID targetUuid, String targetName, AuditAction action, String metadata) {
        // Id 0 is passed for a new entry. Instant.now() runs on the calling thread before the
        // async save, so the timestamp marks the action, not the write.
        AuditEntry entry = new AuditEntry(
                0L,
                Instant.now(),
                staffUuid,
                staffName,
                targetUuid,
                targetName,
                action,
                metadata
        );

        // The save runs off the calling thread and the caller gets no result. A failed save is
        // only logged, never rethrown.
        SchedulerUtil.runAsync(() -> {
            try {
                repository.save(entry);
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to record audit log: " + e.getMessage());
            }
        });
    }

    /**
     * Retrieves the latest audit log entries asynchronously.
     *
     * @param limit maximum number of logs to retrieve
     * @return a future resolving to a list of entries
     */
    public CompletableFuture<List<AuditEntry>> getRecentLogs(int limit) {
        // On an SQL error the future still completes, with an empty list, so callers cannot tell a
        // failure from having no entries.
        return SchedulerUtil.supplyAsync(() -> {
            try {
                return repository.findRecent(limit);
            } catch (SQLException e) {
                logger.log(Level.WARNING, "[AxoStaff] Failed to retrieve audit logs: " + e.getMessage());
                return Collections.emptyList();
            }
        });
    }
}
