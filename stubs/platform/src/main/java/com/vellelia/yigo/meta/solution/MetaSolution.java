// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.solution;

public class MetaSolution {

	private final String key;

	private final String caption;

	public MetaSolution(String key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}
}
