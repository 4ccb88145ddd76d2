// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.enhance;

import java.util.ArrayList;
import java.util.List;

public class MetaEnhance {

	private final MetaExtStartListener startListener = new MetaExtStartListener();

	private final MetaExtService metaExtService = new MetaExtService();

	private final List<String> modulePlugins = new ArrayList<>();

	public MetaExtStartListener getStartListener() {
		return startListener;
	}

	public MetaExtService getMetaExtService() {
		return metaExtService;
	}

	public List<String> getModulePlugins() {
		return modulePlugins;
	}

	public MetaExtExportService getExtExportService() {
		return null;
	}
}
