/*
 * Handles the "Auth/QueryValidateImage" service call. It asks AuthService for a fresh captcha
 * image and returns its token, type and image in a JSON object. Neither the client ID nor the
 * request body is read.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.auth.CaptchaImageResult;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.frontend.utils.DataUtils;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.AuthService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = {"Auth/QueryValidateImage"})
public class QueryValidateImageInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		AuthService authService = SpringContext.getBean(AuthService.class);
		if (authService == null) {
			throw new CommonException("验证服务为空"); 
		}
		// The call takes no arguments, so each request gets a new captcha. The returned token is
		// what ties a later answer to this image.
		CaptchaImageResult captchaImageResult = authService.queryCaptchaImage(); 
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("token", captchaImageResult.getToken());
		jsonObj.put("type", captchaImageResult.getType());
		jsonObj.put("image", captchaImageResult.getImage());
		return new ServiceProcessResponse(DataUtils.toJsonString(jsonObj));
	}
}
