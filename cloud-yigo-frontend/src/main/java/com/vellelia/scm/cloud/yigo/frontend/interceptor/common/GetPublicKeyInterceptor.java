/*
 * Answers the GetPublicKey command with the public key from the Spring AuthProcess bean, wrapped
 * as data plus type. Web callers get modulus and exponent as a JSONObject; others get the single
 * key string.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor.common;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptorInfo;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;
import com.vellelia.scm.yigo.transfer.auth.EncryptInfo;

@ServiceInterceptorInfo(serviceIds = { "GetPublicKey" })
public class GetPublicKeyInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject queryJsonObj) throws CommonException {
		AuthProcess authProcess = SpringContext.getBean(AuthProcess.class);
		// Fails the request with CommonException instead of continuing without the auth bean.
		if (null == authProcess) {
			throw new CommonException("身份验证处理类为空");
		}
		EncryptInfo encryptInfo = authProcess.getPublicKey();
		JSONObject jsonObj = new JSONObject();
		// getBooleanValue yields false when isWeb is absent, so the plain key string is the
		// default.
		if (queryJsonObj.getBooleanValue("isWeb")) {
			JSONObject dataJson = new JSONObject();
			dataJson.put("modulus", encryptInfo.getModulus());
			dataJson.put("exponent", encryptInfo.getPublicExponent());
			jsonObj.put("data", dataJson);
			jsonObj.put("type", "JSONObject");
		} else {
			jsonObj.put("data", encryptInfo.getPublicKey());
			jsonObj.put("type", "String");
		}
		return jsonObj.toString();
	}
}
