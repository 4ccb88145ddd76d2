// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

public abstract class RightsProviderFactory {

	private static RightsProviderFactory instance;

	public static RightsProviderFactory getInstance() {
		return instance;
	}

	public static void setInstance(RightsProviderFactory factory) {
		instance = factory;
	}
}
