// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.schemamgr;

public abstract class SchemaCheckFactory {

	private static SchemaCheckFactory instance;

	public static SchemaCheckFactory getInstance() {
		return instance;
	}

	public static void setInstance(SchemaCheckFactory factory) {
		instance = factory;
	}
}
