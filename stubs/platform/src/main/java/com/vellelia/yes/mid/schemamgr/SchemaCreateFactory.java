// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.schemamgr;

public abstract class SchemaCreateFactory {

	private static SchemaCreateFactory instance;

	public static SchemaCreateFactory getInstance() {
		return instance;
	}

	public static void setInstance(SchemaCreateFactory factory) {
		instance = factory;
	}
}
