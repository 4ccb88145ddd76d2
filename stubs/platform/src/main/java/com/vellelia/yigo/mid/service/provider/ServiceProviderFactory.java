// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.service.provider;

import com.vellelia.yes.mid.base.DefaultMidVEFactory;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered services by name; an unknown name has no prototype.
 */
public class ServiceProviderFactory {

	private static final Map<String, IServiceProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

	public static void registerProvider(Map<String, IServiceProvider<?>> providers) {
		PROVIDERS.putAll(providers);
	}

	@SuppressWarnings("unchecked")
	public static IServiceProvider<IServiceContext> getPrototype(String service, DefaultMidVEFactory veFactory) {
		return service == null ? null : (IServiceProvider<IServiceContext>) PROVIDERS.get(service);
	}
}
