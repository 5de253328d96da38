package org.bralevan.axostaff.note;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * An internal note left by staff on a player. A null staffUuid stands for the console.
 */
@Getter
public class StaffNote {

    @Setter
    private long id;
    private final UUID targetUuid;
    private final String targetName;
    private final UUID staffUuid;
    private final String staffName;
    private final String note;
    private final Instant createdAt;

    public StaffNote(long id, UUID targetUuid, String targetName, UUID staffUuid, String staffName,
                     String note, Instant createdAt) {
        this.id = id;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.staffUuid = staffUuid;
        this.staffName = staffName;
        this.note = note;
        this.createdAt = createdAt;
    }
}
