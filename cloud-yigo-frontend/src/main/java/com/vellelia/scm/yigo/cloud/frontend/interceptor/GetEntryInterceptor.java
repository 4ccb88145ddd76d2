/*
 * Forwards every WebMetaService/GetEntry request unchanged to the configured master node for the
 * request's tenant. No route lookup takes place, so entry requests always go to that one node
 * whatever object they name.
 */
package com.vellelia.scm.yigo.cloud.frontend.interceptor;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.cloud.exchange.service.ServiceProcessExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = "WebMetaService/GetEntry")
public class GetEntryInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CloudFrontendProperties cloudFrontendProperties = SpringContext
				.getBean(CloudFrontendProperties.class);
		ServiceProcessExchange serviceProcessExchange = SpringContext
				.getBean(ServiceProcessExchange.class);
		// If no master node name is configured, null is passed to the exchange as the node name.
		return serviceProcessExchange.process(clientID, requestJson.getString("tenant"),
				cloudFrontendProperties.getMasterNodeName(), false, requestJson.toString());
	}
}
