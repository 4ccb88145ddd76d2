// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.service.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceProviderFactory {

	private static final Map<String, Object> PROVIDERS = new ConcurrentHashMap<>();

	public static void registerProvider(Map<String, ?> providers) {
		PROVIDERS.putAll(providers);
	}
}
