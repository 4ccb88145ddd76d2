// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A table of a data object, bound to a database table; columns OID, SOID and Sequence have their
 * usual roles.
 */
public class MetaTable implements Iterable<MetaColumn> {

	private String key;

	private String caption;

	private String bindingDBTableName;

	private final List<MetaColumn> columns = new ArrayList<>();

	public MetaTable(String key, String caption, String bindingDBTableName) {
		this.key = key;
		this.caption = caption;
		this.bindingDBTableName = bindingDBTableName;
	}

	public void add(MetaColumn column) {
		columns.add(column);
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	public String getBindingDBTableName() {
		return bindingDBTableName;
	}

	@Override
	public Iterator<MetaColumn> iterator() {
		return columns.iterator();
	}

	public int size() {
		return columns.size();
	}

	public MetaColumn get(String columnKey) {
		for (MetaColumn column : columns) {
			if (column.getKey().equalsIgnoreCase(columnKey)) {
				return column;
			}
		}
		return null;
	}

	public MetaColumn getOIDColumn() {
		return get("OID");
	}

	public MetaColumn getSOIDColumn() {
		return get("SOID");
	}

	public MetaColumn getSequenceColumn() {
		return get("Sequence");
	}

	/**
	 * 0: the bound database table.
	 */
	public int getSourceType() {
		return 0;
	}

	/**
	 * 0: a normal table.
	 */
	public int getTableMode() {
		return 0;
	}

	public boolean isRefreshFilter() {
		return false;
	}

	public String getStringStatement() {
		return null;
	}

	/**
	 * null: the table is bound to a database table, not to a statement.
	 */
	public MetaStatement getStatement() {
		return null;
	}

	public MetaParameterCollection getParameterCollection() {
		return null;
	}

}
