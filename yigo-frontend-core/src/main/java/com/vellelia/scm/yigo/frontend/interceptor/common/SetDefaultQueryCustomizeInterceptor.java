/*
 * Handles the "Customize/SetDefaultQueryCustomize" service call, which marks an existing query
 * plan as the default. It checks the type, plan ID, formKey and tableKey, then calls
 * CustomizeService with the client ID and replies with the JSON value true. The type and tableKey
 * rules match the other query-customize calls.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.frontend.utils.DataUtils;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.CustomizeService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.StringUtils;

@FrontendServiceInterceptorInfo(serviceIds = {"Customize/SetDefaultQueryCustomize"})
public class SetDefaultQueryCustomizeInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CustomizeService customizeService = SpringContext.getBean(CustomizeService.class);
		if (customizeService == null) {
			throw new CommonException("自定义服务为空");
		}
		Integer type = requestJson.getInteger("type");
		Long id = requestJson.getLong("id");
		if (type == null) {
			throw new CommonException("类型为空");
		} else if ((type != 1) && (type != 2)) {
			throw new CommonException("类型'" + type + "'不合法");
		}
		// A plan ID of 0 is treated the same as a missing one. For example, {"id":0} is rejected,
		// while {"id":5} passes.
		if ((id == null) || (id == 0)) {
			throw new CommonException("方案ID为空");
		}
		// These keys are read only after type and ID have passed, so a bad type or ID is reported
		// before any key problem.
		String formKey = requestJson.getString("formKey");
		String tableKey = requestJson.getString("tableKey");
		if (StringUtils.isBlank(formKey)) {
			throw new CommonException("form键值为空");
		}
		// Type 1 needs a non-blank tableKey, while type 2 must have none. For example, type 1 with
		// tableKey "" fails.
		if (type == 1) {
			if (StringUtils.isBlank(tableKey)) {
				throw new CommonException("表键值为空");
			}
		} else if (type == 2) {
			if (StringUtils.isNotBlank(tableKey)) {
				throw new CommonException("表键值不能有值");
			}
		}
		customizeService.setDefaultQueryCustomize(clientID, type, id, formKey, tableKey);
		return new ServiceProcessResponse(DataUtils.toJsonString(true));
	}

}
