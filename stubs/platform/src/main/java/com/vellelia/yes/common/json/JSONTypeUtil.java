// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.json;

public class JSONTypeUtil {

	public static boolean isJSONArray(String text) {
		return text != null && text.trim().startsWith("[");
	}
}
