/*
 * Handles Authenticate/Logout. It passes clientID, locale and reqIP to AuthProcess.logout, then
 * expires the three cookies set at login and returns data true.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor.common;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptorInfo;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

@ServiceInterceptorInfo(serviceIds = { "Authenticate/Logout" })
public class LogoutInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject queryJsonObj, HttpServletResponse response)
			throws CommonException {
		AuthProcess authProcess = SpringContext.getBean(AuthProcess.class);
		if (null == authProcess) {
			throw new CommonException("身份验证处理类为空");
		}
		String clientId = queryJsonObj.getString("clientID");
		String locale = queryJsonObj.getString("locale");
		String reqIP = queryJsonObj.getString("reqIP");
		// Runs before cookies are cleared, so a failing logout throws and leaves the browser
		// cookies in place.
		authProcess.logout(clientId, locale, reqIP);
		JSONObject jsonObj = new JSONObject();
		// Unlike the other interceptors, no type field is set.
		jsonObj.put("data", true);

		String contextPath = SpringContext.getContextPath();
		// 删除客户端ID cookie
		Cookie clientIdCookie = new Cookie("clientID", null);
		clientIdCookie.setHttpOnly(true);
		clientIdCookie.setPath(contextPath);
		// Max age 0 tells the browser to delete the cookie; the name and path must equal the login
		// cookie's for the deletion to apply.
		clientIdCookie.setMaxAge(0);
		response.addCookie(clientIdCookie);
		// 删除用户ID cookie
		Cookie userIdCookie = new Cookie("userID", null);
		userIdCookie.setPath(contextPath);
		userIdCookie.setMaxAge(0);
		response.addCookie(userIdCookie);
		Cookie userNameCookie = new Cookie("userName", null);
		userNameCookie.setPath(contextPath);
		userNameCookie.setMaxAge(0);
		response.addCookie(userNameCookie);

		return jsonObj.toString();
	}
}
