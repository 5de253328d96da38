package org.bralevan.axostaff.database;

/**
 * Supported storage back ends. MYSQL and MARIADB share the same driver and SQL.
 */
public enum DatabaseType {
    SQLITE,
    MYSQL,
    MARIADB;

    /**
     * Ignores case and surrounding spaces. Null or unknown names fall back to SQLITE.
     */
    public static DatabaseType fromString(String name) {
        if (name == null) return SQLITE;
        try {
            return DatabaseType.valueOf(name.toUpperCase().trim());
        } catch (IllegalArgumentException e) {
            return SQLITE;
        }
    }
}
