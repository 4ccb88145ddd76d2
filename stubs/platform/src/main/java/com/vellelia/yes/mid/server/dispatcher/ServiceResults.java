// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.server.dispatcher;

import com.vellelia.yigo.common.json.JSONSerializable;
import com.vellelia.yigo.struct.document.Document;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A service's result as the client protocol returns it: {"type": ..., "data": ...}. Files and
 * other objects are left for the caller to write.
 */
public class ServiceResults {

	public static Object wrap(Object value) throws Throwable {
		JSONObject json = new JSONObject();
		if (value instanceof Document) {
			json.put("type", "Document");
			json.put("data", ((Document) value).toJSON());
		} else if (value instanceof JSONSerializable) {
			json.put("data", ((JSONSerializable) value).toJSON());
		} else if (value instanceof JSONObject) {
			json.put("type", "JSONObject");
			json.put("data", value);
		} else if (value instanceof JSONArray) {
			json.put("type", "JSONArray");
			json.put("data", value);
		} else if (value instanceof Collection) {
			json.put("data", new JSONArray((Collection<?>) value));
		} else if (value instanceof Map) {
			json.put("data", new JSONObject((Map<?, ?>) value));
		} else if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof BigDecimal) {
			json.put("data", value == null ? JSONObject.NULL : value);
		} else if (value instanceof Date) {
			json.put("data", ((Date) value).getTime());
		} else {
			return value;
		}
		return json;
	}
}
