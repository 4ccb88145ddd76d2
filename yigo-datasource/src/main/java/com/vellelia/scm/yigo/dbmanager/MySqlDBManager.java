/*
 * Extends the middle-tier MySQL manager only to change value conversion: LocalDateTime inputs
 * become java.sql.Timestamp before the inherited convert runs.
 */
package com.vellelia.scm.yigo.dbmanager;

import com.vellelia.yigo.mid.connection.IConnectionProfile;

import java.sql.Connection;
import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * 数据库操作管理(读、写、执行存储过程等等)
 * 重写中台的转换日期的方法针对 MySQL
 */
public class MySqlDBManager extends com.vellelia.yes.mid.connection.dbmanager.MySqlDBManager {
    public MySqlDBManager(IConnectionProfile connectionProfile, Connection dbConn) {
        super(connectionProfile, dbConn);
    }

    @Override
    public Object convert(Object value, int dataType, int JDBCDataType) throws Throwable {
        // 如果是 LocalDateTime 则转为 java.sql.Timestamp 类型
        if (value != null && value instanceof LocalDateTime) {
            // Timestamp.valueOf keeps the date and time fields as written, with no time-zone
            // shift. Null and other types pass to super unchanged.
            value = Timestamp.valueOf((LocalDateTime) value);
        }
        return super.convert(value, dataType, JDBCDataType);
    }

}
