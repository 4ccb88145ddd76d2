// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.connection.dbmanager;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PsPara {

	private final PreparedStatement preparedStatement;

	private final String sql;

	public PsPara(PreparedStatement preparedStatement, String sql) {
		this.preparedStatement = preparedStatement;
		this.sql = sql;
	}

	public PreparedStatement getPreparedStatement() {
		return preparedStatement;
	}

	public String getSql() {
		return sql;
	}

	public void close() throws SQLException {
		preparedStatement.close();
	}
}
