// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.util;

import java.math.BigDecimal;
import java.util.Date;

public class BaseTypeUtil {

	/**
	 * 1 Integer, 2 String, 3 Date, 4 Numeric, 6 Boolean, 7 Long, 0 anything else.
	 */
	public static int getType(Object value) {
		if (value instanceof Integer) {
			return 1;
		}
		if (value instanceof String) {
			return 2;
		}
		if (value instanceof Date) {
			return 3;
		}
		if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
			return 4;
		}
		if (value instanceof Boolean) {
			return 6;
		}
		return value instanceof Long ? 7 : 0;
	}
}
