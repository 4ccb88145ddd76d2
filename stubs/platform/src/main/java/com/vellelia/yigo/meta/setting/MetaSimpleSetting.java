// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

import java.util.HashMap;
import java.util.Map;

public class MetaSimpleSetting {

	private final Map<String, String> values = new HashMap<>();

	public String get(String key) {
		return values.get(key);
	}
}
