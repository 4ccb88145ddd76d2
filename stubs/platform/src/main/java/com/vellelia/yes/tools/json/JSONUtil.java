// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.json;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

	public static JSONArray toJSONArray(Collection<?> collection) {
		return new JSONArray(collection);
	}

	public static JSONObject toJSON(Map<?, ?> map) {
		return new JSONObject(map);
	}

	public static Map<String, Object> toMap(String json) {
		return new JSONObject(json).toMap();
	}
}
