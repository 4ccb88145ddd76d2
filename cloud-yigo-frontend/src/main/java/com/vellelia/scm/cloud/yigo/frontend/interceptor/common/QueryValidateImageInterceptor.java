/*
 * Handles Authenticate/QueryValidateImage. It asks AuthProcess for the validation image of a
 * temporary client id and returns it as a result field inside a JSONObject data payload.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor.common;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptorInfo;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;

@ServiceInterceptorInfo(serviceIds = { "Authenticate/QueryValidateImage" })
public class QueryValidateImageInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject queryJsonObj) throws CommonException {
		AuthProcess authProcess = SpringContext.getBean(AuthProcess.class);
		if (null == authProcess) {
			throw new CommonException("身份验证处理类为空");
		}
		// Same tmpclientid key that LoginInterceptor copies into AuthInfo; a missing key is passed
		// on as null.
		String tmpClientId = queryJsonObj.getString("tmpclientid");
		// The returned string is placed in the response unchanged.
		String imageBase64 = authProcess.queryValidateImage(tmpClientId);

		JSONObject resultObj = new JSONObject();
		resultObj.put("result", imageBase64);

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("data", resultObj);
		jsonObj.put("type", "JSONObject");

		return jsonObj.toString();
	}
}
