/*
 * Routes data-object and dictionary metadata requests to the node that owns the object. It takes
 * the object key from "itemKey", or from "key" when "itemKey" is absent. It then asks the route
 * process which node serves that key for the request's tenant and forwards the whole request JSON
 * unchanged to that node through the service exchange.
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

import org.apache.commons.lang3.StringUtils;

@FrontendServiceInterceptorInfo(serviceIds = { "WebMetaService/GetDataObject", "WebMetaService/GetDisplayColumns",
		"DictService/GetQueryData", "WebDictService/GetDictChildren", "WebDictService/GetItem",
		"DictService/GetParentPath", "DictService/GetItemDatas" })
public class DataObjectMatchInterceptor implements ServiceInterceptor {

	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		String itemKey = null;
		// "itemKey" wins when both fields are present; if "itemKey" exists but is blank, "key" is
		// never consulted and the request fails below.
		if (requestJson.containsKey("itemKey")) {
			itemKey = requestJson.getString("itemKey");
		} else if (requestJson.containsKey("key")) {
			itemKey = requestJson.getString("key");
		}
		// Blank covers null, empty and whitespace-only keys, so a request with neither field is
		// rejected before any route lookup.
		if (StringUtils.isBlank(itemKey)) {
			throw new CommonException("Yigo的对象键值为空");
		}
		FrontendRouteProcess routeService = SpringContext
				.getBean(FrontendRouteProcess.class);
		String tenant = requestJson.getString("tenant");
		String nodeName = routeService.getRouteNodeNameByDataObject(tenant, itemKey);

		ServiceProcessExchange serviceProcessExchange = SpringContext
				.getBean(ServiceProcessExchange.class);
		return serviceProcessExchange.process(clientID, tenant, nodeName, false, requestJson.toString());
	}

}
