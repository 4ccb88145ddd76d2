/*
 * Checks a password against an existing session. It first makes sure AuthService is available and
 * the client ID is not blank. It then passes the client ID and the request's pwdInfo string to
 * verifyPWD and returns the result as JSON text.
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

import org.apache.commons.lang3.StringUtils;

@FrontendServiceInterceptorInfo(serviceIds = {"Auth/VerifyPWD"})
public class VerifyPWDInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		AuthService authService = SpringContext.getBean(AuthService.class);
		// The bean check runs before the session check, so a missing service is reported even for
		// a blank client ID.
		if (authService == null) {
			throw new CommonException("验证服务为空");
		}
		// Null, empty and whitespace-only client IDs are rejected before verifyPWD is called.
		if (StringUtils.isBlank(clientID)) {
			throw new CommonException("会话标识为空");
		}
		// Whatever verifyPWD returns goes to DataUtils.toJsonString unchanged.
		return new ServiceProcessResponse(DataUtils.toJsonString(authService.verifyPWD(clientID, requestJson.getString("pwdInfo"))));
	}
}
