/*
 * Handles "Customize/GetCollectMenus" by first confirming that the CustomizeService bean exists.
 * It then returns, as the response body, whatever getCollectMenus yields for the session's
 * clientID.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.CustomizeService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = { "Customize/GetCollectMenus" })
public class GetCollectMenusInterceptor implements ServiceInterceptor {

	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CustomizeService customizeService = SpringContext.getBean(CustomizeService.class);
		if (customizeService == null) {
			throw new CommonException("自定义服务为空");
		}
		// clientID is forwarded without a blank check, and requestJson is not read at all.
		return new ServiceProcessResponse(customizeService.getCollectMenus(clientID));
	}
}
