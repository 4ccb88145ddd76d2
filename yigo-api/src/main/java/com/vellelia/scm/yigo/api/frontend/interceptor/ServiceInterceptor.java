package com.vellelia.scm.yigo.api.frontend.interceptor;

import com.alibaba.fastjson2.JSONObject;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 前端服务拦截器：返回非空响应时不再调用后台服务
 */
public interface ServiceInterceptor {

	default ServiceProcessResponse process(HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			String clientID, JSONObject requestJson) throws CommonException {
		return process(clientID, requestJson);
	}

	default ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		return null;
	}
}
