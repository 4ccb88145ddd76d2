// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.dict;

public abstract class DictCacheProxyFactory {

	private static DictCacheProxyFactory instance;

	public static DictCacheProxyFactory getInstance() {
		return instance;
	}

	public static void setInstance(DictCacheProxyFactory factory) {
		instance = factory;
	}
}
