/*
 * Routes one service call: ServiceInterceptorFactory gets the first chance to answer. Only when it
 * returns null or an empty string is the request JSON serialized and sent to the data process
 * handler for the node. The result goes back to the caller unchanged.
 */
package com.vellelia.scm.cloud.yigo.frontend.servlet;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.cloud.yigo.frontend.interceptor.ServiceInterceptorFactory;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.yigo.comm.CommUtils;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务调用工厂类
 *
 * 先交由ServiceInterceptorFactory拦截处理，无结果时再调用数据处理器。
 */

public class ServiceProcessFactory {
	private static final Logger logger = LoggerFactory.getLogger(ServiceProcessFactory.class);

	public static String process(String nodeName, String serviceCmd, JSONObject requestJson,
			HttpServletResponse response) throws CommonException {

		logger.debug("nodeName:" + nodeName + ",serviceCmd:" + serviceCmd + ",requestJson:" + requestJson);

		String result = ServiceInterceptorFactory.process(nodeName, serviceCmd, requestJson, response);

		// An interceptor that answers with an empty string still lets the handler run.
		if (StringUtils.isEmpty(result)) {
			result = CommUtils.getDataProcessHandler().process(nodeName, requestJson.toString());
		}

		return result;
	}
}
