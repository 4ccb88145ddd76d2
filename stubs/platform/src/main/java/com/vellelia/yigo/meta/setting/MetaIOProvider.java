// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

public class MetaIOProvider {

	private String key;

	private String driver;

	public String getKey() {
		return key;
	}

	public String getDriver() {
		return driver;
	}
}
