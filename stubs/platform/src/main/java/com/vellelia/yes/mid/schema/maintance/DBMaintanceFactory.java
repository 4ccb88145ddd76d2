// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.schema.maintance;

import com.vellelia.yigo.mid.connection.IDBManager;

/**
 * The schema is created by the start's own SQL scripts: maintenance does nothing here.
 */
public class DBMaintanceFactory {

	private static final DBMaintanceFactory INSTANCE = new DBMaintanceFactory();

	public static DBMaintanceFactory getInstance() {
		return INSTANCE;
	}

	public void maintance(Object schemaProvider, IDBManager dbManager) {
	}
}
