// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.env;

import java.util.HashMap;
import java.util.Map;

public class ResolverProfile {

	private boolean primary;

	private String impl;

	private final Map<String, Object> paras = new HashMap<>();

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public String getImpl() {
		return impl;
	}

	public void setImpl(String impl) {
		this.impl = impl;
	}

	public void putPara(String key, Object value) {
		paras.put(key, value);
	}

	public Map<String, Object> getParas() {
		return paras;
	}
}
