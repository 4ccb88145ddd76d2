// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.para;

import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * System parameters, read from table SYS_Para (ParaKey, ParaValue).
 */
public class SysPara {

	private static final SysPara INSTANCE = new SysPara();

	private final Map<String, String> values = new ConcurrentHashMap<>();

	public static SysPara getInstance() {
		return INSTANCE;
	}

	public void init(IDBManager dbManager) throws Throwable {
		DataTable table = dbManager.execPrepareQuery("select ParaKey, ParaValue from SYS_Para");
		values.clear();
		table.beforeFirst();
		while (table.next()) {
			String value = table.getString("ParaValue");
			values.put(table.getString("ParaKey"), value == null ? "" : value);
		}
	}

	public String get(String key) {
		return values.get(key);
	}
}
