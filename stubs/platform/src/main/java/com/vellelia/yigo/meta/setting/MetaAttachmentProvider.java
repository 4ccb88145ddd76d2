// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

public class MetaAttachmentProvider {

	private final String key;

	private final String driver;

	public MetaAttachmentProvider(String key, String driver) {
		this.key = key;
		this.driver = driver;
	}

	public String getKey() {
		return key;
	}

	public String getDriver() {
		return driver;
	}
}
