// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.dsn;

public class DSNFactory {

	private static DSNFactory instance;

	public static DSNFactory getInstance() {
		return instance;
	}

	public static void setInstance(DSNFactory factory) {
		instance = factory;
	}
}
