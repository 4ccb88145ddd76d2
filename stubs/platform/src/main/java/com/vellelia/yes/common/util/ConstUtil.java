// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.util;

public class ConstUtil {

	public static Object getValue(Object arg0, Object arg1) {
		return null;
	}
}
