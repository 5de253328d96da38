package org.bralevan.axostaff.audit;

/**
 * Standardized list of staff action types recorded in the audit log.
 */
public enum AuditAction {
    /**
     * Created and removed, enter and exit, enable and disable are separate constants, so each
     * direction is logged on its own.
     */
    BAN_CREATED,
    BAN_REMOVED,
    IP_BAN_CREATED,
    IP_BAN_REMOVED,
    MUTE_CREATED,
    MUTE_REMOVED,
    WARN_CREATED,
    KICK_CREATED,
    FREEZE,
    UNFREEZE,
    STAFF_MODE_ENTER,
    STAFF_MODE_EXIT,
    VANISH_ENABLE,
    VANISH_DISABLE,
    REPORT_RESOLVED,
    REPORT_DISMISSED,
    STAFF_NOTE_CREATED,
    STAFF_NOTE_REMOVED
}
