/*
 * Sets a menu-collect flag for the calling client. It gets CustomizeService from the Spring
 * context and reads menuKey and collect from the request JSON. It passes them with the client ID
 * to setMenuCollect and answers with the JSON text of true.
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

@FrontendServiceInterceptorInfo(serviceIds = {"Customize/SetMenuCollect"})
public class SetMenuCollectInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CustomizeService customizeService = SpringContext.getBean(CustomizeService.class);
		// A missing bean stops the request before any input is read.
		if (customizeService == null) {
			throw new CommonException("自定义服务为空");
		}
		String menuKey = requestJson.getString("menuKey");
		// Blank covers null, empty and whitespace-only keys, so none of them reach the service.
		if (StringUtils.isBlank(menuKey)) {
			throw new CommonException("菜单键值没有设置");
		}
		// getBooleanValue yields false when collect is absent, so an omitted flag is passed on as
		// false.
		boolean collect = requestJson.getBooleanValue("collect");
		customizeService.setMenuCollect(clientID, menuKey, collect);
		// The reply is always true once setMenuCollect returns without throwing.
		return new ServiceProcessResponse(DataUtils.toJsonString(true));
	}
}
