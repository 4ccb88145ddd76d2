package com.vellelia.scm.yigo.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.vellelia.scm.yigo.dbmanager.MySqlDBManager;
import com.vellelia.yes.mid.base.DBDSNItem;
import com.vellelia.yigo.mid.connection.IDBManager;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 数据库管理器按数据库类型选择，MySQL 管理器转换日期时间
 */
class DBManagerFactoryTest {

	@BeforeAll
	static void dataSource() {
		JdbcDataSource dataSource = new JdbcDataSource();
		// Without DB_CLOSE_DELAY, H2 drops this in-memory database once its last connection
		// closes.
		dataSource.setURL("jdbc:h2:mem:factory;MODE=MySQL");
		GeneralConnectionFactory.setDataSource(dataSource);
	}

	static DBDSNItem profile(String connectionFactory, int dbType) {
		DBDSNItem item = new DBDSNItem();
		item.setConnectionFactory(connectionFactory);
		item.setDBType(dbType);
		return item;
	}

	@Test
	void mySqlTypeGivesMySqlManager() throws Throwable {
		// Type code 4 makes the factory build a MySqlDBManager.
		IDBManager dbManager = new DBManagerFactory().getDBManager(profile(GeneralConnectionFactory.class.getName(), 4));
		assertThat(dbManager).isInstanceOf(MySqlDBManager.class);
		dbManager.execPrepareUpdate("create table T (D timestamp)");
		LocalDateTime time = LocalDateTime.of(2024, 1, 5, 9, 30);
		dbManager.execPrepareUpdate("insert into T (D) values (?)", time);
		assertThat(dbManager.execPrepareQuery("select D from T").first()).isTrue();
		assertThat(((MySqlDBManager) dbManager).convert(time, -1, -1)).isEqualTo(Timestamp.valueOf(time));
		// Rolled back before close because the manager's connection has auto-commit off.
		dbManager.rollback();
		dbManager.close();
	}

	@Test
	void unknownTypeAndMissingFactoryAreRefused() {
		// Code 9 is neither 4 nor 2, so the factory closes its connection and throws.
		assertThatThrownBy(() -> new DBManagerFactory().getDBManager(profile(GeneralConnectionFactory.class.getName(), 9)))
				.hasMessage("数据库类型'9'不支持");
		// A single space is blank to isBlank, so no connection is opened.
		assertThatThrownBy(() -> new DBManagerFactory().getDBManager(profile(" ", 4)))
				.hasMessage("没有设置数据库连接工厂");
	}
}
