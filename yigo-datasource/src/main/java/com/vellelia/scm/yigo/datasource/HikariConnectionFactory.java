/*
 * Supplies JDBC connections from one HikariCP pool held in a static field, so every instance
 * shares it. The first getConnection call that finds no pool builds it through initDataSource,
 * from optional hikari.properties plus the profile's driver, URL and credentials. setDataSource
 * can install a pool beforehand. Each connection is set to read committed, falling back to read
 * uncommitted, with auto-commit off.
 */
package com.vellelia.scm.yigo.datasource;

import com.vellelia.yigo.mid.connection.IConnectionFactory;
import com.vellelia.yigo.mid.connection.IConnectionProfile;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

public class HikariConnectionFactory implements IConnectionFactory {
    /**
     * Volatile lets getConnection's unsynchronized null check see the pool once initDataSource
     * assigns it.
     */
    private static volatile DataSource dataSource = null;

    public static void setDataSource(DataSource dataSource) {
        HikariConnectionFactory.dataSource = dataSource;
    }

    @Override
    public Connection getConnection(IConnectionProfile profile) throws Throwable {
        if (dataSource == null) {
            initDataSource(profile);
        }

        Connection conn = dataSource.getConnection();
        try {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        } catch (Throwable e) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }

        conn.setAutoCommit(false);

        return conn;
    }

    /**
     * Class lock plus a second null check, so concurrent first calls build a single pool.
     */
    private static synchronized void initDataSource(IConnectionProfile profile) throws Exception {
        if (dataSource != null) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream is = HikariConnectionFactory.class.getClassLoader().getResourceAsStream("hikari.properties")) {
            // A missing hikari.properties is not an error; the pool is then built from the profile
            // values alone.
            if (is != null) {
                properties.load(is);
            }
        }

        // Put after loading, so profile values override the file's keys; HikariConfig takes the
        // URL from jdbcUrl.
        properties.put("driverClassName", profile.getDriver());
        properties.put("jdbcUrl", profile.getURL());
        properties.put("username", profile.getUser());
        properties.put("password", profile.getPassword());
        HikariConfig config = new HikariConfig(properties);
        dataSource = new HikariDataSource(config);
    }
}
