/*
 * Implements AuthServiceExchange by forwarding each call to the SpringCloudAuthServiceExchange
 * Feign client and returning its response as is. No state is kept between calls. The Feign
 * client's service name fixes the target.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudAuthServiceExchange;
import com.vellelia.scm.yigo.cloud.exchange.auth.AuthServiceExchange;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthServiceExchangeImpl implements AuthServiceExchange {	
	
	@Autowired
	private SpringCloudAuthServiceExchange authServiceExchange;

	/**
	 * The remaining arguments are passed on in the same order the Feign method declares them, so
	 * the order must stay in step with both signatures.
	 */
	@Override
	public YigoResponse<String> login(String nodeName, String clientIP, String locale, String language, String clientID, boolean mobile,
			String loginInfo, String paras) {
		return authServiceExchange.login(clientIP, locale, language, clientID, mobile, loginInfo, paras);
	}

	@Override
	public YigoResponse<Void> logout(String nodeName, String locale, String language, String clientID) {
		return authServiceExchange.logout(locale, language, clientID);
	}
	
	@Override
	public Response<Boolean> showValidateImage(String nodeName, String loginInfo) {
		return authServiceExchange.showValidateImage(loginInfo);
	}

	@Override
	public Response<String> queryCaptchaImage(String nodeName) {
		return authServiceExchange.queryCaptchaImage();
	}

	@Override
	public Response<Boolean> useTwoFactorCaptcha(String nodeName, String loginInfo) {
		return authServiceExchange.useTwoFactorCaptcha(loginInfo);
	}

	@Override
	public Response<Integer> sendTwoFactorCaptcha(String nodeName, String loginInfo) {
		return authServiceExchange.sendTwoFactorCaptcha(loginInfo);
	}

	@Override
	public Response<String> getTwoFactorTotp(String nodeName, String clientID) {
		return authServiceExchange.getTwoFactorTotp(clientID);
	}

	/**
	 * The argument order differs from the declaration order in the Feign interface and must still
	 * line up by position.
	 */
	@Override
	public Response<Void> changePWD(String nodeName, String clientIP, String locale, String language, String clientID,
			String pwdInfo) {
		return authServiceExchange.changePWD(clientIP, locale, language, clientID, pwdInfo);
	}

	@Override
	public Response<Void> forceChangePWD(String nodeName, String clientIP, String locale, String language, String pwdInfo) {
		return authServiceExchange.forceChangePWD(clientIP, locale, language, pwdInfo);
	}

	@Override
	public Response<Boolean> verifyPWD(String nodeName, String clientID, String pwdInfo) {
		return authServiceExchange.verifyPWD(clientID, pwdInfo);
	}
}
