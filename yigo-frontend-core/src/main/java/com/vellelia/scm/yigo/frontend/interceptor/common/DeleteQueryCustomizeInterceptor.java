/*
 * Handles "Customize/DeleteQueryCustomize" by checking the type and id in the request and asking
 * CustomizeService to delete that query customization for the session. The response body is the
 * returned plan ID as text.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.CustomizeService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = { "Customize/DeleteQueryCustomize" })
public class DeleteQueryCustomizeInterceptor implements ServiceInterceptor {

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
		}
		// Only types 1 and 2 pass, so {"type":3,"id":5} fails here, and an id of null or 0 fails
		// the next check.
		if ((type.intValue() != 1) && (type.intValue() != 2)) {
			throw new CommonException("类型'" + type + "'不合法");
		}
		if ((id == null) || (id.longValue() == 0l)) {
			throw new CommonException("方案ID为空");
		}
		
		Long planID = customizeService.deleteQueryCustomize(clientID, type, id);
		// A null plan ID is answered as "0".
		return new ServiceProcessResponse(String.valueOf((planID == null) ? 0l : planID));
	}
}
