/*
 * Serialises a value into a JSON envelope whose "data" key holds the value. Platform serialisable
 * objects, JSONObject and JSONArray also get a "type" key naming their kind. Collections, maps,
 * null and the listed scalars get "data" only. Any other type is rejected.
 */
package com.vellelia.scm.yigo.extend.utils;

import com.vellelia.yes.tools.json.JSONUtil;
import com.vellelia.yigo.common.def.JavaDataType;
import com.vellelia.yigo.common.json.JSONSerializable;
import com.vellelia.yigo.struct.util.TypeUtil;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUtils {

	public static String toJsonString(Object value) throws CommonException {
		try {
			JSONObject jsonObj = null;
			if (value instanceof JSONSerializable) {
				jsonObj = new JSONObject();
				// TypeUtil gives a numeric type code, which JavaDataType turns into the name
				// stored under "type".
				int type = TypeUtil.getType(value);
				jsonObj.put("type", JavaDataType.toString(type));
				jsonObj.put("data", ((JSONSerializable) value).toJSON());
			} else if ((value instanceof JSONObject) || (value instanceof JSONArray)) {
				jsonObj = new JSONObject();
				if (value instanceof JSONObject) {
					jsonObj.put("type", "JSONObject");
				} else {
					jsonObj.put("type", "JSONArray");
				}
				jsonObj.put("data", value);
			} else if (value instanceof Collection) {
				jsonObj = new JSONObject();
				jsonObj.put("data", JSONUtil.toJSONArray((Collection<?>) value));
			} else if (value instanceof Map) {
				jsonObj = new JSONObject();
				jsonObj.put("data", JSONUtil.toJSON((Map<?, ?>) value));
			} else if ((value instanceof String) || (value instanceof Integer) || (value instanceof Long)
					|| (value instanceof Boolean) || (value instanceof BigDecimal) || (value instanceof Date) || value == null) {
				jsonObj = new JSONObject();
				if(value == null){
					// JSONObject.put with a plain null would remove the key, so JSONObject.NULL
					// keeps "data":null in the output.
					jsonObj.put("data", JSONObject.NULL);
				}else{
					jsonObj.put("data", value);
				}
			} else {
				throw new CommonException("数据类型不支持转JSON字符串");
			}
			return jsonObj.toString();
		} catch (Throwable e) {
			// The unsupported-type CommonException thrown above is also caught here and passed
			// through the wrapper.
			throw ExceptionWrapUtils.wrap(e);
		}
	}
	
}
