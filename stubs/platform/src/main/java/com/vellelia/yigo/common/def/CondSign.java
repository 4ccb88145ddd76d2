// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.def;

public class CondSign {

	private static final String[] SIGNS = { "=", "<>", ">", ">=", "<", "<=" };

	public static String toString(int sign) {
		return sign >= 0 && sign < SIGNS.length ? SIGNS[sign] : "";
	}
}
