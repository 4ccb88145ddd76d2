/*
 * Handles "WebMetaService/GetFormByEntry" in two steps. First, CommonService resolves the menu
 * entry path into an entry-info JSON string. Next, ServiceProcess turns that info into the form
 * response. In between, the request's application and tenant fields, when present, are copied into
 * the entry info so that the second call sees them.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.CommonService;
import com.vellelia.scm.yigo.exchange.service.ServiceProcess;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.StringUtils;

@FrontendServiceInterceptorInfo(serviceIds = { "WebMetaService/GetFormByEntry" })
public class GetFormByEntryInterceptor implements ServiceInterceptor {

	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CommonService commonService = SpringContext.getBean(CommonService.class);
		if (commonService == null) {
			throw new CommonException("通用服务为空");
		}
		String path = requestJson.getString("path");
		if (StringUtils.isBlank(path)) {
			throw new CommonException("菜单项路径为空");
		}
		String entryInfoJsonStr = commonService.getEntryInfo(requestJson.getString("locale"), requestJson.getString("language"), clientID, path);
		// A blank entry info gives a null response, before ServiceProcess is even looked up.
		if (StringUtils.isBlank(entryInfoJsonStr)) {
			return null;
		}
		JSONObject jsonObj = JSON.parseObject(entryInfoJsonStr);
		// The test uses containsKey, so a key present with a null value still replaces the entry's
		// own value with null.
		if (requestJson.containsKey("application")) {
			jsonObj.put("application", requestJson.getString("application"));
		}
		if (requestJson.containsKey("tenant")) {
			jsonObj.put("tenant", requestJson.getString("tenant"));
		}
		ServiceProcess serviceProcess = SpringContext.getBean(ServiceProcess.class);
		if (serviceProcess == null) {
			throw new CommonException("服务处理为空");
		}
		return serviceProcess.getFormEntryInfo(requestJson.getString("locale"), requestJson.getString("language"), clientID, jsonObj.toString());
	}
}
