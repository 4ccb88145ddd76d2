/*
 * Handles the "Auth/QueryLoginUserInfo" service call. It asks CommonService for the logged-in
 * user's details by client ID and copies the user ID, user name and session parameters into a JSON
 * object, which becomes the reply. No request fields are read.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.auth.LoginUserInfoResult;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.frontend.utils.DataUtils;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.CommonService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = {"Auth/QueryLoginUserInfo"})
public class QueryLoginUserInfoInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CommonService commonService = SpringContext.getBean(CommonService.class);
		if (commonService == null) {
			throw new CommonException("通用服务为空"); 
		}
		// Nothing else in the request is used, so the result depends only on the session that the
		// client ID identifies.
		LoginUserInfoResult loginUserInfoResult = commonService.queryLoginUserInfo(clientID); 
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("userID", loginUserInfoResult.getUserID());
		jsonObj.put("userName", loginUserInfoResult.getUserName());
		jsonObj.put("sessionParas", loginUserInfoResult.getSessionParas());
		return new ServiceProcessResponse(DataUtils.toJsonString(jsonObj));
	}
}
