/*
 * Lifecycle states of a report, each with a Spanish label, plus a lenient lookup that trims and
 * upper-cases the name.
 */
package org.bralevan.axostaff.report;

/**
 * Status of a report.
 */
public enum ReportStatus {
    OPEN("Abierto"),
    ASSIGNED("Asignado"),
    RESOLVED("Resuelto"),
    DISMISSED("Descartado");

    private final String displayName;

    ReportStatus(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Unlike the punishment lookup, null or unrecognised names fall back to OPEN instead of null.
     */
    public static ReportStatus fromString(String name) {
        if (name == null) return OPEN;
        try {
            return ReportStatus.valueOf(name.toUpperCase().trim());
        } catch (IllegalArgumentException e) {
            return OPEN;
        }
    }
}
