/*
 * Handles WebMapData/Map requests, which map a source form onto a target form. It resolves the
 * owning node of both forms for the tenant and forwards the request unchanged to that node. When
 * the two forms live on different nodes, it rejects the request.
 */
package com.vellelia.scm.yigo.cloud.frontend.interceptor;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.cloud.exchange.service.ServiceProcessExchange;
import com.vellelia.scm.yigo.cloud.frontend.route.FrontendRouteProcess;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = "WebMapData/Map")
public class MapDataInterceptor implements ServiceInterceptor {

	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		String srcFormKey = requestJson.getString("srcFormKey");
		String tgtFormKey = requestJson.getString("tgtFormKey");
		FrontendRouteProcess routeProcess = SpringContext
				.getBean(FrontendRouteProcess.class);
		String tenant = requestJson.getString("tenant");
		String srcNodeName = routeProcess.getRouteNodeNameByFormObject(tenant, srcFormKey);
		String targetNodeName = routeProcess.getRouteNodeNameByFormObject(tenant, tgtFormKey);
		// Example: source form routed to node A and target to node B throws with both names; both
		// on A sends the request to A.
		if (!srcNodeName.equals(targetNodeName)) {
			throw new CommonException(
					"下推操作的源Form所属节点'" + srcNodeName + "'与目标Form所属节点'" + targetNodeName + "'不一致");
		}
		ServiceProcessExchange serviceProcessExchange = SpringContext
				.getBean(ServiceProcessExchange.class);
		// Source and target node names are equal at this point, so the request goes to the single
		// node holding both forms.
		return serviceProcessExchange.process(clientID, tenant, srcNodeName, false, requestJson.toString());
	}

}
