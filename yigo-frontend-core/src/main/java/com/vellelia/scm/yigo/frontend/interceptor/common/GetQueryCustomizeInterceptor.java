/*
 * Handles the "Customize/GetQueryCustomize" service call by reading the type, formKey and tableKey
 * from the request and checking them. It then passes them, with the client ID, to CustomizeService
 * and wraps its result in the response. Only type 1 or 2 passes, formKey must be non-blank, and
 * the tableKey rule depends on the type.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.CustomizeService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.StringUtils;

@FrontendServiceInterceptorInfo(serviceIds = {"Customize/GetQueryCustomize"})
public class GetQueryCustomizeInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CustomizeService customizeService = SpringContext.getBean(CustomizeService.class);
		if (customizeService == null) {
			throw new CommonException("自定义服务为空");
		}
		// The type may come back null when the key is absent, so it is checked for null before any
		// numeric comparison. Unboxing a null would throw NullPointerException instead of the
		// intended CommonException.
		Integer type = requestJson.getInteger("type");
		String formKey = requestJson.getString("formKey");
		String tableKey = requestJson.getString("tableKey");
		if (type == null) {
			throw new CommonException("类型为空");
		} else if ((type != 1) && (type != 2)) {
			throw new CommonException("类型'" + type + "'不合法");
		}
		if (StringUtils.isBlank(formKey)) {
			throw new CommonException("form键值为空");
		}
		// Type 1 requires a tableKey, while type 2 forbids one. For example, type 2 with tableKey
		// "t1" is rejected.
		if (type == 1) {
			if (StringUtils.isBlank(tableKey)) {
				throw new CommonException("表键值为空");
			}
		} else if (type == 2) {
			if (StringUtils.isNotBlank(tableKey)) {
				throw new CommonException("表键值不能有值");
			}
		}
		return new ServiceProcessResponse(customizeService.getQueryCustomize(clientID, type, formKey, tableKey));
	}
}
