// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.strings;

import com.vellelia.yigo.struct.env.Env;

import java.util.HashMap;
import java.util.Map;

/**
 * Solution.xml {@code <String Group="" Key="" Value=""/>}.
 */
public class MetaStringTable {

	private final Map<String, String> strings = new HashMap<>();

	public void put(String group, String key, String value) {
		strings.put(group + "/" + key, value);
	}

	public String getString(Env env, String group, String key) {
		return strings.get(group + "/" + key);
	}
}
