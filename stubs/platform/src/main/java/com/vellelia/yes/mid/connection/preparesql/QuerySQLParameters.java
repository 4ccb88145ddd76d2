// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.connection.preparesql;

import com.vellelia.yigo.mid.connection.IDBManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds "select <fields> from <table> [where a=? and ...] [order by ...]"; the condition values
 * are the bind values, in order.
 */
public class QuerySQLParameters {

	private String tableName;

	private final List<String> resultFields = new ArrayList<>();

	private final List<String> conditionFields = new ArrayList<>();

	private final ArrayList<Object> conditionValues = new ArrayList<>();

	private final Map<String, Boolean> sortColumns = new LinkedHashMap<>();

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void addResultFieldKey(String columnName) {
		resultFields.add(columnName);
	}

	public void putSortColumn(String columnName, Boolean ascending) {
		sortColumns.put(columnName, ascending);
	}

	public void putCondition(String columnName, Object value) {
		conditionFields.add(columnName);
		conditionValues.add(value);
	}

	public void putCondition(int index, String columnName, Object value) {
		conditionFields.add(index, columnName);
		conditionValues.add(index, value);
	}

	public ArrayList<Object> getConditionFieldValueList() {
		return conditionValues;
	}

	public String createSQL(IDBManager dbManager) {
		StringBuilder sql = new StringBuilder("select ");
		sql.append(resultFields.isEmpty() ? "*" : String.join(",", resultFields));
		sql.append(" from ").append(tableName);
		for (int i = 0; i < conditionFields.size(); i++) {
			sql.append(i == 0 ? " where " : " and ").append(conditionFields.get(i)).append("=?");
		}
		int i = 0;
		for (Map.Entry<String, Boolean> sort : sortColumns.entrySet()) {
			sql.append(i++ == 0 ? " order by " : ",").append(sort.getKey()).append(sort.getValue() ? " asc" : " desc");
		}
		return sql.toString();
	}
}
