package com.vellelia.scm.yigo.api.frontend.utils;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * 前端返回数据的JSON字符串：{"type":..., "data":...}
 */
public class DataUtils {

	/**
	 * Only JSONObject and JSONArray get a "type" field; collections, maps and scalars carry only
	 * "data".
	 */
	public static String toJsonString(Object value) throws CommonException {
		JSONObject jsonObj = new JSONObject();
		if (value instanceof JSONObject) {
			jsonObj.put("type", "JSONObject");
			jsonObj.put("data", value);
		} else if (value instanceof JSONArray) {
			jsonObj.put("type", "JSONArray");
			jsonObj.put("data", value);
		} else if (value instanceof Collection) {
			// Checked after the fastjson types, since JSONArray is itself a Collection and
			// JSONObject a Map.
			jsonObj.put("data", new JSONArray((Collection<?>) value));
		} else if (value instanceof Map) {
			jsonObj.put("data", new JSONObject((Map<?, ?>) value));
		} else if ((value instanceof String) || (value instanceof Integer) || (value instanceof Long)
				|| (value instanceof Boolean) || (value instanceof BigDecimal) || (value instanceof Date) || value == null) {
			jsonObj.put("data", value);
		} else {
			throw new CommonException("数据类型不支持转JSON字符串");
		}
		// WriteMapNullValue keeps the key for null, e.g. null gives {"data":null} instead of {}.
		return jsonObj.toJSONString(com.alibaba.fastjson2.JSONWriter.Feature.WriteMapNullValue);
	}
}
