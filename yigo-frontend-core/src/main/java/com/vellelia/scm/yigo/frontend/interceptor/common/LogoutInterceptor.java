/*
 * Handles the "Auth/Logout" service call. It tells AuthService to log out the client with the
 * request's locale and language, then clears cookies. The "clientID" cookie is always removed,
 * while the "tenant" cookie is removed only on request. The reply is the JSON value true.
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
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@FrontendServiceInterceptorInfo(serviceIds = {"Auth/Logout"})
public class LogoutInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String clientID, JSONObject requestJson) throws CommonException {
		AuthService authService = SpringContext.getBean(AuthService.class);
		if (authService == null) {
			throw new CommonException("验证服务为空");
		}
		authService.logout(
				requestJson.getString("locale"),
				requestJson.getString("language"),
				clientID);
		// Cookies are removed only after the service logout returns, so if that call throws, the
		// cookies stay in place.
		HttpUtils.removeCookie(httpRequest, httpResponse, true, "clientID");
		// Only the presence of the "tenant" key is tested; its value, even null or false, is
		// ignored.
		if (requestJson.containsKey("tenant")) {
			HttpUtils.removeCookie(httpRequest, httpResponse, true, "tenant");
		}
		return new ServiceProcessResponse(DataUtils.toJsonString(true));
	}
}
