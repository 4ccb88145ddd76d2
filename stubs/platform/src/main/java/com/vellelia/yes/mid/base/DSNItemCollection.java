// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DSNItemCollection {

	private final Map<String, DSNItem> items = new LinkedHashMap<>();

	private DSNItem defaultDSN;

	private DSNItem defaultArchiveDSN;

	public void addDSNItem(DSNItem item) {
		items.put(item.getName(), item);
	}

	public DSNItem getDSNItem(String name) {
		return items.get(name);
	}

	public DSNItem getDefaultDSN() {
		return defaultDSN;
	}

	public void setDefaultDSN(DSNItem defaultDSN) {
		this.defaultDSN = defaultDSN;
	}

	public void setDefaultArchiveDSN(DSNItem defaultArchiveDSN) {
		this.defaultArchiveDSN = defaultArchiveDSN;
	}
}
