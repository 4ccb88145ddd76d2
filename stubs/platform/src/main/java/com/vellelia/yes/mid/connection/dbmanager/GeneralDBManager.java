// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.connection.dbmanager;

import com.vellelia.yigo.mid.connection.IConnectionProfile;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs the given SQL over the JDBC connection; parameters pass through convert first.
 */
public class GeneralDBManager implements IDBManager {

	private final IConnectionProfile connectionProfile;

	private final Connection connection;

	public GeneralDBManager(IConnectionProfile connectionProfile, Connection connection) {
		this.connectionProfile = connectionProfile;
		this.connection = connection;
	}

	public IConnectionProfile getConnectionProfile() {
		return connectionProfile;
	}

	public Object convert(Object value, int dataType, int JDBCDataType) throws Throwable {
		return value;
	}

	@Override
	public DataTable execPrepareQuery(String sql, Object... args) throws Throwable {
		return execPrepareQuery(sql, Arrays.asList(args == null ? new Object[] { null } : args));
	}

	@Override
	public DataTable execPrepareQuery(String sql, List<?> args) throws Throwable {
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			return DataTable.fromResultSet(rs);
		}
	}

	@Override
	public int execPrepareUpdate(String sql, Object... args) throws Throwable {
		return execPrepareUpdate(sql, Arrays.asList(args == null ? new Object[] { null } : args));
	}

	@Override
	public int execPrepareUpdate(String sql, List<?> args) throws Throwable {
		try (PreparedStatement ps = prepare(sql, args)) {
			return ps.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, List<?> args) throws Throwable {
		PreparedStatement ps = connection.prepareStatement(sql);
		bind(ps, args);
		return ps;
	}

	private void bind(PreparedStatement ps, List<?> args) throws Throwable {
		List<?> values = args == null ? Collections.emptyList() : args;
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, convert(values.get(i), -1, -1));
		}
	}

	@Override
	public PreparedStatement preparedQueryStatement(String sql) throws Throwable {
		return connection.prepareStatement(sql);
	}

	@Override
	public ResultSet executeQuery(PreparedStatement ps, String sql, com.vellelia.yes.mid.connection.dbmanager.ListQueryArguments args)
			throws Throwable {
		bind(ps, args == null ? null : args.getValues());
		return ps.executeQuery();
	}

	@Override
	public ResultSet executeQuery(PsPara psPara, com.vellelia.yes.mid.connection.dbmanager.ListQueryArguments args) throws Throwable {
		return executeQuery(psPara.getPreparedStatement(), psPara.getSql(), args);
	}

	@Override
	public String keyWordEscape(String name) {
		return name;
	}

	@Override
	public void commit() throws Throwable {
		connection.commit();
	}

	@Override
	public void rollback() throws Throwable {
		connection.rollback();
	}

	@Override
	public void close() throws Throwable {
		connection.close();
	}
}
