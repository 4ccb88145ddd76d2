// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.connection;

import com.vellelia.yes.mid.connection.dbmanager.ListQueryArguments;
import com.vellelia.yes.mid.connection.dbmanager.PsPara;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public interface IDBManager {

	DataTable execPrepareQuery(String sql, Object... args) throws Throwable;

	DataTable execPrepareQuery(String sql, List<?> args) throws Throwable;

	int execPrepareUpdate(String sql, Object... args) throws Throwable;

	int execPrepareUpdate(String sql, List<?> args) throws Throwable;

	PreparedStatement preparedQueryStatement(String sql) throws Throwable;

	ResultSet executeQuery(PreparedStatement ps, String sql, ListQueryArguments args) throws Throwable;

	ResultSet executeQuery(PsPara psPara, ListQueryArguments args) throws Throwable;

	String keyWordEscape(String name);

	void commit() throws Throwable;

	void rollback() throws Throwable;

	void close() throws Throwable;
}
