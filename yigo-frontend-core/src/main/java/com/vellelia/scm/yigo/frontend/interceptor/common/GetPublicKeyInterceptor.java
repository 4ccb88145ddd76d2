/*
 * Handles "GetPublicKey" by returning CommonService.getPublicKey as the response body. A missing
 * service bean raises CommonException.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.CommonService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = { "GetPublicKey" })
public class GetPublicKeyInterceptor implements ServiceInterceptor {

	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CommonService commonService = SpringContext.getBean(CommonService.class);
		if (commonService == null) {
			throw new CommonException("通用服务为空");
		}
		// Nothing from the request is used, since both clientID and requestJson are ignored.
		return new ServiceProcessResponse(commonService.getPublicKey());
	}
}
