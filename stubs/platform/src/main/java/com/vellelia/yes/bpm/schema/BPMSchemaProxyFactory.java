// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.bpm.schema;

public abstract class BPMSchemaProxyFactory {

	private static BPMSchemaProxyFactory instance;

	public static BPMSchemaProxyFactory getInstance() {
		return instance;
	}

	public static void setInstance(BPMSchemaProxyFactory factory) {
		instance = factory;
	}
}
