// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.util;

public class ConstUtil {

	/**
	 * A constant given as text, as a value of the data type: 1001 integer, 1010 long, else the text.
	 */
	public static Object getValue(Object value, Object dataType) {
		if (value == null) {
			return null;
		}
		String text = value.toString();
		if (Integer.valueOf(1001).equals(dataType)) {
			return Integer.valueOf(text);
		}
		if (Integer.valueOf(1010).equals(dataType)) {
			return Long.valueOf(text);
		}
		return text;
	}
}
