/*
 * Five punishment kinds, each carrying a Spanish display label, with a lenient name lookup.
 */
package org.bralevan.axostaff.punishment.model;

/**
 * Types of punishments available in the system.
 */
public enum PunishmentType {
    BAN("Baneo"),
    IP_BAN("Baneo por IP"),
    MUTE("Silencio"),
    WARN("Advertencia"),
    KICK("Expulsión");

    private final String displayName;

    PunishmentType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The name is trimmed and upper-cased first, so " ip_ban " yields IP_BAN; null or unknown
     * names yield null rather than throwing.
     */
    public static PunishmentType fromString(String name) {
        if (name == null) return null;
        try {
            return PunishmentType.valueOf(name.toUpperCase().trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
