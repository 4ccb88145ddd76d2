/*
 * Handles Authenticate/Login. It copies request fields into an AuthInfo, has AuthProcess
 * authenticate it, and returns the session data as a JSONObject payload. It also sets clientID,
 * userID and userName cookies on the context path. It overrides the three-argument process because
 * it needs the response to add cookies.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor.common;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptorInfo;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;
import com.vellelia.scm.yigo.transfer.auth.AuthInfo;
import com.vellelia.scm.yigo.transfer.auth.AuthResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

@ServiceInterceptorInfo(serviceIds = { "Authenticate/Login" })
public class LoginInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject queryJsonObj, HttpServletResponse response)
			throws CommonException {
		AuthProcess authProcess = SpringContext.getBean(AuthProcess.class);
		if (null == authProcess) {
			throw new CommonException("身份验证处理类为空");
		}
		AuthInfo authInfo = new AuthInfo();
		authInfo.setClientId(queryJsonObj.getString("clientID"));
		authInfo.setTmpClientId(queryJsonObj.getString("tmpclientid"));
		authInfo.setParas(queryJsonObj.getString("paras"));
		authInfo.setLoginInfo(queryJsonObj.getString("logininfo"));
		authInfo.setLocale(queryJsonObj.getString("locale"));
		// getIntValue gives 0 when mode is missing.
		authInfo.setMode(queryJsonObj.getIntValue("mode"));
		authInfo.setReqIP(queryJsonObj.getString("reqIP"));
		// If authentication throws, the method stops here, so no response body is built and no
		// cookies are set.
		AuthResult authResult = authProcess.processAuth(authInfo);

		JSONObject dataJson = new JSONObject();
		dataJson.put("clientID", authResult.getClientId());
		dataJson.put("SessionParas", authResult.getSessionParas());
		dataJson.put("UserID", authResult.getUserId());
		dataJson.put("Name", authResult.getUserName());
		dataJson.put("Time", authResult.getTime());
		dataJson.put("clusterID", -1);
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("data", dataJson);
		jsonObj.put("type", "JSONObject");

		// All three cookies use this path; LogoutInterceptor expires them with the same names and
		// path.
		String contextPath = SpringContext.getContextPath();
		// 添加客户端ID cookie
		Cookie clientIdCookie = new Cookie("clientID", authResult.getClientId());
		// Only clientID is HttpOnly and hidden from page scripts; userID and userName stay
		// readable by script.
		clientIdCookie.setHttpOnly(true);
		clientIdCookie.setPath(contextPath);
		response.addCookie(clientIdCookie);
		// 添加用户ID cookie
		Cookie userIdCookie = new Cookie("userID", String.valueOf(authResult.getUserId()));
		userIdCookie.setPath(contextPath);
		response.addCookie(userIdCookie);
		// 添加用户名称 cookie
		String userName;
		try {
			// URL-encoded as UTF-8 so spaces and non-ASCII survive in a cookie value, e.g. "Ann
			// Lee" becomes "Ann+Lee".
			userName = URLEncoder.encode(authResult.getUserName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset in every JVM, so this is not expected; it is wrapped to
			// fit the CommonException signature.
			throw CommonException.wrap(e);
		}
		Cookie userNameCookie = new Cookie("userName", userName);
		userNameCookie.setPath(contextPath);
		response.addCookie(userNameCookie);

		return jsonObj.toString();
	}
}
