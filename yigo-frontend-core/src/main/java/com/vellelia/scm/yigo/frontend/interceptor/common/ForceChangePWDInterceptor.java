/*
 * Handles "Auth/ForceChangePWD" by passing the request's reqIP, locale, language and pwdInfo to
 * AuthService.forceChangePWD and answering with true serialized by DataUtils. A missing
 * AuthService bean raises CommonException.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.frontend.utils.DataUtils;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.AuthService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = { "Auth/ForceChangePWD" })
public class ForceChangePWDInterceptor implements ServiceInterceptor {

	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		AuthService authService = SpringContext.getBean(AuthService.class);
		if (authService == null) {
			throw new CommonException("验证服务为空");
		}
		// Unlike the normal password change, clientID is neither checked nor forwarded.
		authService.forceChangePWD(requestJson.getString("reqIP"), requestJson.getString("locale"), requestJson.getString("language"), requestJson.getString("pwdInfo"));
		return new ServiceProcessResponse(DataUtils.toJsonString(true));
	}
}
