/*
 * Turns stored connection settings into a HikariCP pool. The constructor only keeps the values,
 * init builds the pool, getConnection borrows from it and close shuts it. init must run first,
 * since until then getConnection throws an SQLException.
 */
package org.bralevan.axostaff.database.connection;

import java.sql.Connection;
import java.sql.SQLException;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import org.bralevan.axostaff.database.DatabaseType;

/**
 * Pools connections through HikariCP. MySQL and MariaDB servers are both reached with the MySQL
 * Connector/J driver the server provides.
 */
public class MySQLProvider implements DatabaseProvider {

    private final DatabaseType type;
    private final String host;
    private final int port;
    private final String database;
    private final String username;
    private final String password;
    private final int maxPool;
    private final int minIdle;
    /**
     * Null until init succeeds; getConnection and close both test for that.
     */
    private HikariDataSource dataSource;

    public MySQLProvider(DatabaseType type, String host, int port, String database, String username,
                         String password, int maxPool, int minIdle) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.database = database;
        this.username = username;
        this.password = password;
        this.maxPool = maxPool;
        this.minIdle = minIdle;
    }

    @Override
    public void init() throws Exception {
        HikariConfig config = new HikariConfig();
        config.setPoolName("AxoStaff-Pool");
        config.setDriverClassName("com.mysql.cj.jdbc.Driver");
        config.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database);
        config.setUsername(username);
        config.setPassword(password);
        // The pool opens at most maxPool connections at once and tries to keep minIdle of them
        // idle.
        config.setMaximumPoolSize(maxPool);
        config.setMinimumIdle(minIdle);
        dataSource = new HikariDataSource(config);
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (dataSource == null) {
            throw new SQLException("Connection pool is not initialized.");
        }
        return dataSource.getConnection();
    }

    @Override
    public void close() {
        // Can run before init or after an earlier close without throwing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    @Override
    public DatabaseType getType() {
        return type;
    }
}
