// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.datatable;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Rows with named columns and a cursor (before the first row at the start).
 */
public class DataTable {

	/**
	 * Keeps every row in memory as an array indexed like this column list, with one cursor shared
	 * by next, append and the cursor-based getters and setters; column keys match ignoring case.
	 */
	private final List<String> columns = new ArrayList<>();

	private final List<Object[]> rows = new ArrayList<>();

	private int pos = -1;

	public DataTable() {
	}

	public DataTable(List<String> columns) {
		this.columns.addAll(columns);
	}

	public static DataTable fromResultSet(ResultSet rs) throws Throwable {
		DataTable table = new DataTable();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			table.columns.add(md.getColumnLabel(i));
		}
		while (rs.next()) {
			Object[] row = new Object[table.columns.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getObject(i + 1);
			}
			table.rows.add(row);
		}
		return table;
	}

	public List<String> getColumns() {
		return columns;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	public int size() {
		return rows.size();
	}

	public boolean first() {
		pos = 0;
		return !rows.isEmpty();
	}

	public boolean next() {
		if (pos < rows.size()) {
			pos++;
		}
		return pos < rows.size();
	}

	/**
	 * Moves to the next row; the flag (whether deleted rows count) makes no difference here.
	 */
	public boolean next(boolean includeDeleted) {
		return next();
	}

	public Object getObject(int rowIndex, String columnKey) {
		return rows.get(rowIndex)[columnIndex(columnKey)];
	}

	public void beforeFirst() {
		pos = -1;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	/**
	 * Adds an empty row and moves the cursor to it.
	 */
	public int append() {
		rows.add(new Object[columns.size()]);
		pos = rows.size() - 1;
		return pos;
	}

	public void clear() {
		rows.clear();
		pos = -1;
	}

	public int columnIndex(String columnKey) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).equalsIgnoreCase(columnKey)) {
				return i;
			}
		}
		throw new IllegalArgumentException("Column " + columnKey + " not found");
	}

	private Object[] current() {
		if (pos < 0 || pos >= rows.size()) {
			throw new IllegalStateException("No current row");
		}
		return rows.get(pos);
	}

	public Object getObject(int columnIndex) {
		return current()[columnIndex];
	}

	public Object getObject(String columnKey) {
		return current()[columnIndex(columnKey)];
	}

	public void setObject(String columnKey, Object value) {
		current()[columnIndex(columnKey)] = value;
	}

	public void setString(String columnKey, String value) {
		setObject(columnKey, value);
	}

	public void setLong(String columnKey, Long value) {
		setObject(columnKey, value);
	}

	public void setInt(String columnKey, Integer value) {
		setObject(columnKey, value);
	}

	public String getString(int columnIndex) {
		Object value = getObject(columnIndex);
		return value == null ? null : value.toString();
	}

	public String getString(String columnKey) {
		Object value = getObject(columnKey);
		return value == null ? null : value.toString();
	}

	public Integer getInt(int columnIndex) {
		Object value = getObject(columnIndex);
		return value == null ? null : new BigDecimal(value.toString()).intValue();
	}

	public Integer getInt(String columnKey) {
		Object value = getObject(columnKey);
		return value == null ? null : new BigDecimal(value.toString()).intValue();
	}

	public Long getLong(int columnIndex) {
		Object value = getObject(columnIndex);
		return value == null ? null : new BigDecimal(value.toString()).longValue();
	}

	public Long getLong(String columnKey) {
		Object value = getObject(columnKey);
		return value == null ? null : new BigDecimal(value.toString()).longValue();
	}

	public Date getDateTime(String columnKey) {
		Object value = getObject(columnKey);
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		return new Date(new BigDecimal(value.toString()).longValue());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(columns.toString());
		for (Object[] row : rows) {
			sb.append(Arrays.toString(row));
		}
		return sb.toString();
	}

	/**
	 * The body is empty, so the rows and the cursor are left as they were.
	 */
	public void deleteAll() {
	}
}
