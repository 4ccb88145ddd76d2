/*
 * Handles the "Auth/Login" service call with the raw HTTP request and response, because it may
 * write cookies. It requires a non-blank client ID and works out whether the login is mobile from
 * the "mode" field. It forwards the login fields to AuthService and builds a JSON reply holding
 * the client ID and a needChangePassword flag. When the login result names a tenant, that tenant
 * is saved in a cookie. A LoginAfterHandler bean, if present, is given the result's extra info.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.auth.LoginResult;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.auth.LoginAfterHandler;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.frontend.utils.DataUtils;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.AuthService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

@FrontendServiceInterceptorInfo(serviceIds = {"Auth/Login"})
public class LoginInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String clientID, JSONObject requestJson) throws CommonException {
		AuthService authService = SpringContext.getBean(AuthService.class);
		if (authService == null) {
			throw new CommonException("验证服务为空");
		}
		if (StringUtils.isBlank(clientID)) {
			throw new CommonException("会话标识为空"); 
		}
		// NumberUtils.toInt returns 0 for a null or non-numeric mode, so only a mode that parses
		// to 2 sets mobile. For example, "2" gives true, while "abc" or "1" gives false.
		boolean mobile = false;
		if (requestJson.containsKey("mode")) {
			int loginMode = NumberUtils.toInt(requestJson.getString("mode"));
			if (loginMode == 2) {
				mobile = true;
			}
		}
		LoginResult loginResult = authService.login(
				requestJson.getString("reqIP"),
				requestJson.getString("locale"),
				requestJson.getString("language"),
				clientID,
				mobile,
				requestJson.getString("logininfo"),
				requestJson.getString("paras"));
		JSONObject dataJson = new JSONObject();
		// A null login result is reported as needChangePassword false rather than failing.
		dataJson.put("needChangePassword", loginResult != null && loginResult.isNeedChangePassword());
		dataJson.put("clientID", clientID);
		if (loginResult != null) {
			if (StringUtils.isNotBlank(loginResult.getTenant())) {
				// 设置对应租户信息
				HttpUtils.saveCookie(httpRequest, httpResponse, true, "tenant", loginResult.getTenant());
			}
			// The handler lookup may yield null, so it is null-checked. It runs only when extra
			// info exists and has at least one entry.
			LoginAfterHandler loginAfterHandler = SpringContext.getBean(LoginAfterHandler.class, false);
			if ((loginAfterHandler != null) && (loginResult.getExtraInfo() != null) && (loginResult.getExtraInfo().size() > 0)) {
				loginAfterHandler.process(httpRequest, httpResponse, loginResult.getExtraInfo());
			}
		}
		return new ServiceProcessResponse(DataUtils.toJsonString(dataJson));
	}
}
