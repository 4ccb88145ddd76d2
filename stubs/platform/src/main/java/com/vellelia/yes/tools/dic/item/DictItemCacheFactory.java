// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.dic.item;

public abstract class DictItemCacheFactory {

	private static DictItemCacheFactory instance;

	public static DictItemCacheFactory getInstance() {
		return instance;
	}

	public static void setInstance(DictItemCacheFactory factory) {
		instance = factory;
	}
}
