// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.right;

public abstract class FormRightsProxyFactory {

	private static FormRightsProxyFactory instance;

	public static FormRightsProxyFactory getInstance() {
		return instance;
	}

	public static void setInstance(FormRightsProxyFactory factory) {
		instance = factory;
	}
}
