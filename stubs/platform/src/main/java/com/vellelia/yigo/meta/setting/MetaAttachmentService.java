// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaAttachmentService {

	private final String defaultProvider;

	private final Map<String, MetaAttachmentProvider> providers = new LinkedHashMap<>();

	public MetaAttachmentService(String defaultProvider) {
		this.defaultProvider = defaultProvider;
	}

	public void add(MetaAttachmentProvider provider) {
		providers.put(provider.getKey(), provider);
	}

	public String getDefaultProvider() {
		return defaultProvider;
	}

	public MetaAttachmentProvider get(String key) {
		return providers.get(key);
	}
}
