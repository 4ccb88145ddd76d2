/*
 * Supplies JDBC connections from one Druid pool held in a static field, so every instance shares
 * it. The first getConnection call that finds no pool builds it through initDataSource, from
 * optional druid.properties on the classpath plus the profile's driver, URL and credentials.
 * setDataSource can install a pool before that first call. Each connection is set to read
 * committed, or read uncommitted if the driver rejects that, with auto-commit off.
 */
package com.vellelia.scm.yigo.datasource;

import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.vellelia.yigo.mid.connection.IConnectionFactory;
import com.vellelia.yigo.mid.connection.IConnectionProfile;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

public class DruidConnectionFactory implements IConnectionFactory {
    /**
     * Volatile lets the lock-free null check in getConnection see the pool once initDataSource
     * assigns it.
     */
    private static volatile DataSource dataSource = null;

    public static void setDataSource(DataSource dataSource) {
        DruidConnectionFactory.dataSource = dataSource;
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
            // Runs only if the read-committed call throws; if this call also throws, the exception
            // reaches the caller.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }

        // With auto-commit off, the caller must commit or roll back each transaction.
        conn.setAutoCommit(false);

        return conn;
    }

    /**
     * Synchronized on the class and checks null again inside the lock, so two instances or threads
     * build a single pool.
     */
    private static synchronized void initDataSource(IConnectionProfile profile) throws Exception {
        if (dataSource != null) {
            return;
        }
        // 连接类型 2 表示 JNDI
        if (profile.getConnectionType() == 2) {
            throw new Exception("Druid不支持JNDI");
        } else {
            Properties properties = new Properties();
            try (InputStream is = DruidConnectionFactory.class.getClassLoader().getResourceAsStream("druid.properties")) {
                if (is != null) {
                    properties.load(is);
                }
            }

            // These are put after the file is loaded, so profile values replace any same-named
            // keys from druid.properties.
            properties.put("driverClassName", profile.getDriver());
            properties.put("url", profile.getURL());
            properties.put("username", profile.getUser());
            properties.put("password", profile.getPassword());
            // 创建数据源
            dataSource = DruidDataSourceFactory.createDataSource(properties);
        }
    }
}
