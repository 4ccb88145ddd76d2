// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.enhance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaExtService {

	private final Map<String, MetaService> services = new ConcurrentHashMap<>();

	public void add(MetaService service) {
		services.put(service.getName(), service);
	}

	public MetaService get(String name) {
		return services.get(name);
	}
}
