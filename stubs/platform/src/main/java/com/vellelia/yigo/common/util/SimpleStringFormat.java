// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.util;

public class SimpleStringFormat {

	/**
	 * Replaces {0}, {1}, ... with the arguments.
	 */
	public static String format(String pattern, Object[] args) {
		String result = pattern;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
