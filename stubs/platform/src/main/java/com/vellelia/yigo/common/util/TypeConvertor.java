// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.util;

import java.math.BigDecimal;

public class TypeConvertor {

	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		String s = toString(value).trim();
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	public static int toInteger(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String s = toString(value).trim();
		return s.isEmpty() ? 0 : new BigDecimal(s).intValue();
	}

	public static long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String s = toString(value).trim();
		return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
	}

	public static String toString(Object value) {
		return value == null ? "" : value.toString();
	}
}
