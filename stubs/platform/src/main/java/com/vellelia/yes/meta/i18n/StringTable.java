// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.meta.i18n;

public class StringTable {

	public static String getString(Object env, String group, String key) {
		return com.vellelia.yes.i18n.StringTable.getString(env, group, key);
	}
}
