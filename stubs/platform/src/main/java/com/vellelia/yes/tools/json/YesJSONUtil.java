// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.json;

import java.util.Map;

import org.json.JSONObject;

public class YesJSONUtil {

	public static JSONObject toJSONObject(Map<String, ?> map) {
		return new JSONObject(map);
	}
}
