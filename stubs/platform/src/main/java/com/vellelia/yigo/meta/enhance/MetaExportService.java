// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.enhance;

public class MetaExportService {

	private final String impl;

	public MetaExportService(String impl) {
		this.impl = impl;
	}

	public String getImpl() {
		return impl;
	}
}
