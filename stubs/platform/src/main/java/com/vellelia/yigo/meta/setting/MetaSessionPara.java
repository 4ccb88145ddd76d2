// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

public class MetaSessionPara {

	private final String paraKey;

	private final String provider;

	public MetaSessionPara(String paraKey, String provider) {
		this.paraKey = paraKey;
		this.provider = provider;
	}

	public String getParaKey() {
		return paraKey;
	}

	public String getProvider() {
		return provider;
	}
}
