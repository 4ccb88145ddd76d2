// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.dict;

public abstract class DictTreeServiceProxyFactory {

	private static DictTreeServiceProxyFactory instance;

	public static DictTreeServiceProxyFactory getInstance() {
		return instance;
	}

	public static void setInstance(DictTreeServiceProxyFactory factory) {
		instance = factory;
	}
}
