/*
 * Builds a database manager for a connection profile: it instantiates the profile's named
 * connection factory by reflection, opens a connection through it with auto-commit off, and wraps
 * that connection in a MySQL or Oracle manager chosen by the profile's database type. The returned
 * manager holds the open connection, and an unsupported type closes it before failing.
 */
package com.vellelia.scm.yigo.datasource;

import com.vellelia.scm.yigo.dbmanager.MySqlDBManager;
import com.vellelia.yes.mid.connection.dbmanager.OracleDBManager;
import com.vellelia.yigo.mid.connection.DBType;
import com.vellelia.yigo.mid.connection.IConnectionFactory;
import com.vellelia.yigo.mid.connection.IConnectionProfile;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.connection.IDBManagerFactory;

import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库管理器工厂类
 */
public class DBManagerFactory implements IDBManagerFactory {

    /**
     * The factory class needs a public no-argument constructor because it is created through
     * newInstance, and a new factory is made on each call.
     */
    @Override
    public IDBManager getDBManager(IConnectionProfile connectionProfile) throws Throwable {
        // 如果连接工厂类为空, 则抛出异常
        if (StringUtils.isBlank(connectionProfile.getConnectionFactoryClazz())) {
            throw new Exception("没有设置数据库连接工厂");
        }
        // 加载连接工厂类
        IConnectionFactory connFactory = (IConnectionFactory) Class.forName(connectionProfile.getConnectionFactoryClazz())
                .newInstance();
        // 创建数据库连接
        Connection dbConnection = connFactory.getConnection(connectionProfile);
        // Auto-commit is turned off here whatever the factory did, so each manager starts with
        // commits left to the caller.
        dbConnection.setAutoCommit(false); // 设置手动提交事务
        IDBManager dbManager;
        // 根据数据库类型创建不同的 数据库管理器 对象 (4: MySQL, 2: Oracle)
        if (connectionProfile.getDBType() == DBType.MySql) {
            // This is this module's MySQL subclass, which turns LocalDateTime values into
            // Timestamp before conversion.
            dbManager = new MySqlDBManager(connectionProfile, dbConnection);
        } else if (connectionProfile.getDBType() == DBType.Oracle) {
            dbManager = new OracleDBManager(connectionProfile, dbConnection);
        } else {
            // Any type code other than 4 or 2 closes the opened connection and fails.
            dbConnection.close();
            throw new Exception("数据库类型'" + connectionProfile.getDBType() + "'不支持");
        }
        return dbManager;
    }
}
