// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.util;

import java.util.Date;
import java.math.BigDecimal;

public class TypeConvertor {

	public static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		String s = toString(value).trim();
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	public static Integer toInteger(Object value) {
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

	public static Double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		String s = toString(value).trim();
		return s.isEmpty() ? 0d : Double.valueOf(s);
	}

	public static java.util.Date toDate(Object value) {
		if (value == null || value instanceof java.util.Date) {
			return (java.util.Date) value;
		}
		return new java.util.Date(toLong(value));
	}

	/**
	 * 1 Integer, 2 String, 3 Date, 4 Numeric, 6 Boolean, 7 Long; others unchanged.
	 */
	public static Object toDataType(int dataType, Object value) {
		if (value == null) {
			return null;
		}
		switch (dataType) {
		case 1:
			return toInteger(value);
		case 2:
			return toString(value);
		case 3:
			return toDate(value);
		case 4:
			return new BigDecimal(toString(value).trim());
		case 6:
			return toBoolean(value);
		case 7:
			return toLong(value);
		default:
			return value;
		}
	}

	public static String toString(Object value) {
		return value == null ? "" : value.toString();
	}



	public static Object toDataType(Object arg0, Object arg1) {
		return null;
	}
}
