/*
 * Picks and opens a database connection provider from the database section of a configuration,
 * then brings the schema up to date through DatabaseMigrationManager. init() must run before
 * getConnection(), which throws otherwise. shutdown() closes the provider and only logs any
 * failure.
 */
package org.bralevan.axostaff.database;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bralevan.axostaff.AxoStaff;
import org.bralevan.axostaff.database.connection.DatabaseProvider;
import org.bralevan.axostaff.database.connection.MySQLProvider;
import org.bralevan.axostaff.database.connection.SQLiteProvider;
import org.bukkit.configuration.file.FileConfiguration;

public class DatabaseManager {

    private final AxoStaff plugin;
    private final Logger logger;
    private DatabaseProvider provider;

    public DatabaseManager(AxoStaff plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    public void init(FileConfiguration databaseConfig) throws Exception {
        String typeStr = databaseConfig.getString("database.type", "SQLITE");
        DatabaseType type = DatabaseType.fromString(typeStr);

        // Only SQLITE selects the file-based provider; every other type goes to MySQLProvider,
        // with that type passed along.
        if (type == DatabaseType.SQLITE) {
            String fileName = databaseConfig.getString("database.sqlite.file", "axostaff.db");
            // The file name is resolved against the plugin's data folder, so "axostaff.db" becomes
            // a file inside it.
            File dbFile = new File(plugin.getDataFolder(), fileName);
            provider = new SQLiteProvider(dbFile);
        } else {
            String host = databaseConfig.getString("database.mysql.host", "localhost");
            int port = databaseConfig.getInt("database.mysql.port", 3306);
            String dbName = databaseConfig.getString("database.mysql.database", "axostaff");
            String username = databaseConfig.getString("database.mysql.username", "root");
            String password = databaseConfig.getString("database.mysql.password", "");
            int maxPool = databaseConfig.getInt("database.mysql.pool.maximum-pool-size", 10);
            int minIdle = databaseConfig.getInt("database.mysql.pool.minimum-idle", 2);

            provider = new MySQLProvider(type, host, port, dbName, username, password, maxPool, minIdle);
        }

        // The provider must be initialized before the migrations ask it for a connection.
        provider.init();
        logger.info("[AxoStaff] Database connected using " + provider.getType().name() + ".");

        // Run migrations
        DatabaseMigrationManager migrationManager = new DatabaseMigrationManager(provider, logger);
        migrationManager.migrate();
    }

    public Connection getConnection() throws SQLException {
        if (provider == null) {
            // Reached when init() was never called; it reports the missing provider as an
            // SQLException, which callers already handle.
            throw new SQLException("DatabaseProvider is not initialized.");
        }
        return provider.getConnection();
    }

    public DatabaseProvider getProvider() {
        return provider;
    }

    public void shutdown() {
        if (provider != null) {
            try {
                provider.close();
                logger.info("[AxoStaff] Database connection pool closed.");
            } catch (Exception e) {
                logger.log(Level.WARNING, "[AxoStaff] Error closing database connection pool: " + e.getMessage());
            }
        }
    }
}
