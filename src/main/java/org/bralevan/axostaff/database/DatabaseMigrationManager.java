/*
 * Brings the plugin's tables to the latest schema by recording each applied step in
 * axo_schema_version and running only the steps not yet recorded. migrate() creates the version
 * table and reads the highest recorded version. When that is below 1, it runs the first migration,
 * which creates six data tables and their indexes and then records version 1. Column types switch
 * between SQLite and MySQL syntax based on the provider's type.
 */
package org.bralevan.axostaff.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import org.bralevan.axostaff.database.connection.DatabaseProvider;

public class DatabaseMigrationManager {

    private final DatabaseProvider provider;
    private final Logger logger;
    private static final int CURRENT_VERSION = 1;

    public DatabaseMigrationManager(DatabaseProvider provider, Logger logger) {
        this.provider = provider;
        this.logger = logger;
    }

    public void migrate() throws SQLException {
        // The connection and the statement are both closed on exit, even when a migration throws;
        // applyMigration1 reuses this same connection.
        try (Connection conn = provider.getConnection(); Statement stmt = conn.createStatement()) {
            // Table version tracker
            stmt.execute("CREATE TABLE IF NOT EXISTS axo_schema_version (" +
                    "version INT PRIMARY KEY, " +
                    "applied_at BIGINT NOT NULL)");

            int version = 0;
            // On an empty table MAX returns one row holding NULL, and getInt reads SQL NULL as 0,
            // so a fresh database counts as version 0.
            try (ResultSet rs = stmt.executeQuery("SELECT MAX(version) FROM axo_schema_version")) {
                if (rs.next()) {
                    version = rs.getInt(1);
                }
            }

            // Example: a fresh database reads 0 and gets migration 1; once its row is stored, the
            // query reads 1 and nothing runs.
            if (version < 1) {
                applyMigration1(conn);
            }
        }
    }

    private void applyMigration1(Connection conn) throws SQLException {
        // Any type other than SQLITE is treated as MySQL, which also gives the permanent, active
        // and silent flag columns TINYINT(1) instead of INTEGER.
        boolean isMySQL = provider.getType() != DatabaseType.SQLITE;
        // SQLite needs exactly INTEGER PRIMARY KEY for an auto-incrementing row id, while MySQL
        // uses AUTO_INCREMENT on an INT key.
        String primaryKeyInt = isMySQL ? "INT AUTO_INCREMENT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT";

        // Every table uses IF NOT EXISTS, so a rerun after a partial failure does not stop at
        // tables that already exist. VARCHAR(36) fits a hyphenated UUID string, VARCHAR(16) a
        // player name and VARCHAR(45) the longest textual IPv6 address.
        try (Statement stmt = conn.createStatement()) {
            // axo_players
            stmt.execute("CREATE TABLE IF NOT EXISTS axo_players (" +
                    "uuid VARCHAR(36) PRIMARY KEY, " +
                    "name VARCHAR(16) NOT NULL, " +
                    "first_login BIGINT NOT NULL, " +
                    "last_login BIGINT NOT NULL, " +
                    "play_time BIGINT NOT NULL DEFAULT 0, " +
                    "ip_address VARCHAR(45) NOT NULL" +
                    ")");

            // axo_addresses
            stmt.execute("CREATE TABLE IF NOT EXISTS axo_addresses (" +
                    "id " + primaryKeyInt + ", " +
                    "uuid VARCHAR(36) NOT NULL, " +
                    "address VARCHAR(45) NOT NULL, " +
                    "first_seen BIGINT NOT NULL, " +
                    "last_seen BIGINT NOT NULL" +
                    ")");

            // axo_punishments
            stmt.execute("CREATE TABLE IF NOT EXISTS axo_punishments (" +
                    "id " + primaryKeyInt + ", " +
                    "public_id VARCHAR(32) NOT NULL UNIQUE, " +
                    "target_uuid VARCHAR(36) NOT NULL, " +
                    "target_name VARCHAR(16) NOT NULL, " +
                    "staff_uuid VARCHAR(36) NOT NULL, " +
                    "staff_name VARCHAR(16) NOT NULL, " +
                    "type VARCHAR(32) NOT NULL, " +
                    "reason TEXT NOT NULL, " +
                    "created_at BIGINT NOT NULL, " +
                    "expires_at BIGINT NOT NULL, " +
                    "permanent " + (isMySQL ? "TINYINT(1)" : "INTEGER") + " NOT NULL, " +
                    "active " + (isMySQL ? "TINYINT(1)" : "INTEGER") + " NOT NULL, " +
                    "silent " + (isMySQL ? "TINYINT(1)" : "INTEGER") + " NOT NULL, " +
                    "removed_at BIGINT, " +
                    "removed_by_uuid VARCHAR(36), " +
                    "removed_by_name VARCHAR(16), " +
                    "remove_reason TEXT" +
                    ")");

            // axo_reports
            stmt.execute("CREATE TABLE IF NOT EXISTS axo_reports (" +
                    "id " + primaryKeyInt + ", " +
                    "reporter_uuid VARCHAR(36) NOT NULL, " +
                    "reporter_name VARCHAR(16) NOT NULL, " +
                    "reported_uuid VARCHAR(36) NOT NULL, " +
                    "reported_name VARCHAR(16) NOT NULL, " +
                    "reason TEXT NOT NULL, " +
                    "created_at BIGINT NOT NULL, " +
                    "status VARCHAR(32) NOT NULL, " +
                    "assigned_staff_uuid VARCHAR(36), " +
                    "assigned_staff_name VARCHAR(16), " +
                    "resolved_at BIGINT, " +
                    "resolution TEXT" +
                    ")");

            // axo_staff_notes
            stmt.execute("CREATE TABLE IF NOT EXISTS axo_staff_notes (" +
                    "id " + primaryKeyInt + ", " +
                    "target_uuid VARCHAR(36) NOT NULL, " +
                    "target_name VARCHAR(16) NOT NULL, " +
                    "staff_uuid VARCHAR(36) NOT NULL, " +
                    "staff_name VARCHAR(16) NOT NULL, " +
                    "note TEXT NOT NULL, " +
                    "created_at BIGINT NOT NULL" +
                    ")");

            // axo_audit_logs
            stmt.execute("CREATE TABLE IF NOT EXISTS axo_audit_logs (" +
                    "id " + primaryKeyInt + ", " +
                    "timestamp BIGINT NOT NULL, " +
                    "staff_uuid VARCHAR(36) NOT NULL, " +
                    "staff_name VARCHAR(16) NOT NULL, " +
                    "target_uuid VARCHAR(36), " +
                    "target_name VARCHAR(16), " +
                    "action VARCHAR(64) NOT NULL, " +
                    "metadata TEXT" +
                    ")");

            // Indexes for common lookups; failures here are ignored
            try {
                // All the index statements share one try block, so the first failure skips every
                // index after it, but the migration still completes.
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_punishments_target ON axo_punishments (target_uuid, active)");
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_punishments_public_id ON axo_punishments (public_id)");
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_addresses_uuid ON axo_addresses (uuid)");
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_addresses_ip ON axo_addresses (address)");
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_reports_status ON axo_reports (status)");
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_notes_target ON axo_staff_notes (target_uuid)");
                stmt.execute("CREATE INDEX IF NOT EXISTS idx_audit_staff ON axo_audit_logs (staff_uuid)");
            } catch (SQLException ignored) {
            }

            // This row is written last: if a table statement throws, it is never stored and the
            // next migrate() retries the whole step. applied_at holds epoch milliseconds.
            stmt.execute("INSERT INTO axo_schema_version (version, applied_at) VALUES (1, " + System.currentTimeMillis() + ")");
            logger.info("[AxoStaff] Database migration #1 applied successfully.");
        }
    }
}
