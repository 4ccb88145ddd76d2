// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.parser;

import com.vellelia.yigo.parser.IFunctionProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered function providers.
 */
public class MidFunctionImplMap {

	private static final MidFunctionImplMap MID_INSTANCE = new MidFunctionImplMap();

	private final List<IFunctionProvider> providers = new CopyOnWriteArrayList<>();

	public static MidFunctionImplMap getMidInstance() {
		return MID_INSTANCE;
	}

	public void regFunctionProvider(IFunctionProvider provider) {
		providers.add(provider);
	}

	public List<IFunctionProvider> getProviders() {
		return providers;
	}
}
