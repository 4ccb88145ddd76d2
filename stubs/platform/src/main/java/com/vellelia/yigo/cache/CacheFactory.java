// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.cache;

public class CacheFactory {

	private static ICacheFactory instance;

	public static ICacheFactory getInstance() {
		return instance;
	}

	public static void setInstance(ICacheFactory factory) {
		instance = factory;
	}
}
