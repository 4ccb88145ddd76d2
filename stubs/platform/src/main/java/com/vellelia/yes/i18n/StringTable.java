// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.i18n;

/**
 * Plain texts for the few keys the project asks for; any other key is returned as it is.
 */
public class StringTable {

	private static final java.util.Map<String, String> TEXTS = new java.util.HashMap<>();

	static {
		TEXTS.put("SysInit", "System initializing.");
		TEXTS.put("ReadSolution", "Solution {0} loaded.");
		TEXTS.put("UnknownCacheName", "Unknown cache name {0}.");
		TEXTS.put("OneDSNUnDefined", "The default DSN is not defined.");
	}

	public static String getString(Object env, String group, String key) {
		return TEXTS.getOrDefault(key, key);
	}
}
