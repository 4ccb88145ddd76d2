package com.vellelia.scm.yigo.api.frontend.auth;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录成功后的处理
 */
public interface LoginAfterHandler {

	/**
	 * Returns void; any effect must go through the response or the extraInfo map.
	 */
	void process(HttpServletRequest httpRequest, HttpServletResponse httpResponse, Map<String, Object> extraInfo);
}
