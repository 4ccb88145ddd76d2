/*
 * Forwards a request body to a named node through the shared data-process handler and turns the
 * reply envelope back into a result object. doReply expects the reply to be a JSON object holding
 * the payload's class name under dataClassName and its serialized form under data. getData
 * rebuilds the payload from these, and the payload's toString becomes the response result.
 */
package com.vellelia.scm.yigo.process.dispatch;

import com.alibaba.fastjson.JSON;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.yigo.comm.CommUtils;
import com.vellelia.yigo.common.exception.GeneralException;
import com.vellelia.yigo.common.json.JSONSerializable;
import com.vellelia.yigo.mid.server.IServiceResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatcherUtils {
	private static final String JSONARRAY_CLASSNAME = JSONArray.class.getName();
	private static final String JSONOBJECT_CLASSNAME = JSONObject.class.getName();

	/**
	 * A CommonException from the handler becomes a GeneralException with code -1 on the response.
	 * Exceptions from parsing the reply or rebuilding the payload propagate to the caller.
	 */
	public static void doReply(IServiceResponse resp, String nodeName, String reqData) {
		try {
			// 处理请求
			String jsonStr = CommUtils.getDataProcessHandler().reply(nodeName, reqData);
			JSONObject jsonObj = new JSONObject(jsonStr);
			String dataClassName = jsonObj.getString("dataClassName");
			String dataJson = jsonObj.getString("data");

			resp.setResult(getData(dataClassName, dataJson).toString());
		}
		catch (CommonException e) {
			resp.setException(new GeneralException(-1, e.getMessage()));
		}

	}

	private static Object getData(String dataClassName, String jsonData) {
		// JSONObject和JSONArray的序列化需要特殊处理一下
		if (JSONOBJECT_CLASSNAME.equals(dataClassName)) {
			return new JSONObject(jsonData);
		}
		else if (JSONARRAY_CLASSNAME.equals(dataClassName)) {
			return new JSONArray(jsonData);
		}

		// 实现了JSONSerializable接口的可以处理直接的反序列化
		try {
			// The class is loaded without running its static initializers. A name that cannot be
			// loaded is wrapped below, so it never reaches the fastjson fallback.
			Class<?> cls = Class.forName(dataClassName, false, DispatcherUtils.class.getClassLoader());
			if (JSONSerializable.class.isAssignableFrom(cls)) {
				JSONSerializable data = (JSONSerializable) cls.newInstance();
				data.fromJSON(new JSONObject(jsonData));
				return data;
			}
		}
		catch (Throwable e) {
			throw CommonRuntimeException.wrap(e);
		}

		// 如果上面的没有处理过则统一处理
		return JSON.parse(jsonData);
	}
}
