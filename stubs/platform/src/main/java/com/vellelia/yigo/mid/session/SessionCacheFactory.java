// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.session;

public class SessionCacheFactory {

	private static ICacheFactory instance;

	public static ICacheFactory getInstance() {
		return instance;
	}

	public static void setInstance(ICacheFactory factory) {
		instance = factory;
	}
}
