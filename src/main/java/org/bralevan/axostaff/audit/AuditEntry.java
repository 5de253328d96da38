/*
 * Carries one audit record as plain values; Lombok generates a getter for each field, and every
 * field except id is final and set once by the constructor.
 */
package org.bralevan.axostaff.audit;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of axo_audit_logs. A null staffUuid stands for the console; the target may be absent.
 */
@Getter
public class AuditEntry {

    /**
     * The only field with a setter, so an entry can be built before its row id is known and
     * receive it later.
     */
    @Setter
    private long id;
    private final Instant timestamp;
    private final UUID staffUuid;
    private final String staffName;
    private final UUID targetUuid;
    private final String targetName;
    private final AuditAction action;
    private final String metadata;

    public AuditEntry(long id, Instant timestamp, UUID staffUuid, String staffName, UUID targetUuid,
                      String targetName, AuditAction action, String metadata) {
        this.id = id;
        this.timestamp = timestamp;
        this.staffUuid = staffUuid;
        this.staffName = staffName;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.action = action;
        this.metadata = metadata;
    }
}
