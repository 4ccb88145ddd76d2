/*
 * Handles the "Auth/SendTwoFactorCaptcha" service call. It passes the request's "logininfo" string
 * to AuthService, which sends a two-factor captcha, and returns the int timeout that the service
 * reports, serialized as JSON.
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

@FrontendServiceInterceptorInfo(serviceIds = {"Auth/SendTwoFactorCaptcha"})
public class SendTwoFactorCaptchaInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		AuthService authService = SpringContext.getBean(AuthService.class);
		if (authService == null) {
			throw new CommonException("验证服务为空");
		}
		// This does not check that logininfo is present, so a null value reaches the service as
		// is.
		int captchaTimeout = authService.sendTwoFactorCaptcha(requestJson.getString("logininfo"));
		return new ServiceProcessResponse(DataUtils.toJsonString(captchaTimeout));
	}
}
