/*
 * Handles the "Customize/SavePreference" service call. It reads a required menuLayout string and a
 * multiTab flag from the request, stores both for the client through CustomizeService, and replies
 * with the JSON value true.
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

@FrontendServiceInterceptorInfo(serviceIds = {"Customize/SavePreference"})
public class SavePreferenceInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CustomizeService customizeService = SpringContext.getBean(CustomizeService.class);
		if (customizeService == null) {
			throw new CommonException("自定义服务为空");
		}
		String menuLayout = requestJson.getString("menuLayout");
		// A missing, empty or whitespace-only menuLayout is rejected before anything is saved.
		if (StringUtils.isBlank(menuLayout)) {
			throw new CommonException("菜单布局没有设置");
		}
		// fastjson2's getBooleanValue gives false when the key is absent, so omitting multiTab
		// saves false.
		boolean multiTab = requestJson.getBooleanValue("multiTab");
		customizeService.savePreference(clientID, menuLayout, multiTab);
		return new ServiceProcessResponse(DataUtils.toJsonString(true));
	}
}
