// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.util;

public class StringUtil {

	public static String[] split(String s, String separator) {
		return s.split(java.util.regex.Pattern.quote(separator));
	}

	public static boolean isBlankOrNull(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNum(String s) {
		return s != null && s.trim().matches("[-+]?\\d+(\\.\\d+)?");
	}
}
