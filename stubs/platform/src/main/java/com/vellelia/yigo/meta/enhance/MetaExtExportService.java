// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.enhance;

import java.util.HashMap;
import java.util.Map;

public class MetaExtExportService {

	private final Map<String, MetaExportService> services = new HashMap<>();

	public MetaExportService get(String name) {
		return services.get(name);
	}
}
