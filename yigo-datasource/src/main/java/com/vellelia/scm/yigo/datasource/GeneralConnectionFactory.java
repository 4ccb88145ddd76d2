/*
 * Hands out connections from one process-wide DataSource, which must be installed through
 * setDataSource before getConnection is called. Each connection is set to read-committed
 * isolation, or to read-uncommitted if that is refused, and has auto-commit off.
 */
package com.vellelia.scm.yigo.datasource;

import com.vellelia.yigo.mid.connection.IConnectionFactory;
import com.vellelia.yigo.mid.connection.IConnectionProfile;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * 通用的数据源连接获取工厂
 */
public class GeneralConnectionFactory implements IConnectionFactory {

    /**
     * This static field is shared by all instances, and any later setDataSource call replaces it
     * for every caller.
     */
    private static DataSource dataSource = null;

    /*
     * 由外部指定 DataSource 实例的值, 指定通用数据源实例
     */
    public static void setDataSource(DataSource dataSource) {
        GeneralConnectionFactory.dataSource = dataSource;
    }

    /**
     * 从通用数据源获取数据库连接
     *
     * @param connectionProfile 数据库连接参数
     * @return 连接对象
     */
    @Override
    public Connection getConnection(IConnectionProfile connectionProfile) throws Throwable {
        Connection conn;
        // 获取连接
        conn = dataSource.getConnection();
        // 设置事务隔离级别为"读已提交", 不支持时退为"读未提交"
        try {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        } catch (Throwable t) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }
        // 设置不自动提交事务
        conn.setAutoCommit(false);
        // 返回连接对象
        return conn;
    }

}
