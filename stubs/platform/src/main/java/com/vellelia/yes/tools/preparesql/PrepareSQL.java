// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.preparesql;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL text with its bind values in order.
 */
public class PrepareSQL {

	private String sql;

	private final List<Object> values = new ArrayList<>();

	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public void addValue(Object value) {
		values.add(value);
	}

	public void addAllValue(List<Object> list) {
		if (list != null) {
			values.addAll(list);
		}
	}

	public List<Object> getPrepareValues() {
		return values;
	}
}
