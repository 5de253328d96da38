package org.bralevan.axostaff.database.connection;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bralevan.axostaff.database.DatabaseType;

/**
 * Opens a new connection to the SQLite file on every call, using the driver the server provides.
 */
public class SQLiteProvider implements DatabaseProvider {

    private final File file;

    public SQLiteProvider(File file) {
        this.file = file;
    }

    @Override
    public void init() throws Exception {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Class.forName("org.sqlite.JDBC");
        // One connection is opened and closed here so an unusable file fails the start.
        try (Connection ignored = getConnection()) {
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
    }

    @Override
    public void close() {
        // Nothing is kept open between calls.
    }

    @Override
    public DatabaseType getType() {
        return DatabaseType.SQLITE;
    }
}
