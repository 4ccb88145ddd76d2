// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.deploy;

public class MetaProject {

	private final String key;

	public MetaProject(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
