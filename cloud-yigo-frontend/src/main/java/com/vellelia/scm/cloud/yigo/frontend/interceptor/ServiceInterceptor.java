/*
 * Defines the interceptor contract. The factory calls the three-argument process, whose default
 * drops the response and delegates to the two-argument form, which returns null unless an
 * implementation overrides it.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.eapp.exception.CommonException;

import javax.servlet.http.HttpServletResponse;

/**
 * 拦截器
 */
public interface ServiceInterceptor {

	/**
	 * 处理方法
	 */
	default String process(String nodeName, JSONObject queryJsonObj, HttpServletResponse response)
			throws CommonException {
		return process(nodeName, queryJsonObj);
	}

	default String process(String nodeName, JSONObject queryJsonObj) throws CommonException {
		return null;
	}

}
