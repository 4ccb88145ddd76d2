/*
 * Declarative Feign client for the login, logout, captcha, two-factor and password endpoints under
 * /auth on the service named by yigo.cloud.master-node-name. AuthServiceExchangeImpl calls it, and
 * Feign turns each call into an HTTP request whose parameters are taken from the @RequestParam
 * names.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign;

import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Several clients share the same service name, so the distinct contextId keeps each Feign client
 * bean and its configuration separate.
 */
@FeignClient(name = "${yigo.cloud.master-node-name}", contextId = "authServiceExchange")
public interface SpringCloudAuthServiceExchange {

	/**
	 * Every argument is sent as a required request parameter. A null String or a missing value can
	 * therefore be rejected on the receiving side. Like logout, it returns a YigoResponse rather than
	 * the plain Response the other calls use.
	 */
	@PostMapping(path = "/auth/login")
	public YigoResponse<String> login(@RequestParam(name = "clientIP") String clientIP, @RequestParam(name = "locale") String locale, @RequestParam(name = "language") String language, @RequestParam(name = "clientID") String clientID, @RequestParam(name = "mobile") boolean mobile, @RequestParam(name = "loginInfo") String loginInfo, @RequestParam(name = "paras") String paras);
	
	/**
	 * Takes no clientIP, unlike login, and returns YigoResponse, whose error details feed the
	 * caller's handling.
	 */
	@PostMapping(path = "/auth/logout")
	public YigoResponse<Void> logout(@RequestParam(name = "locale") String locale, @RequestParam(name = "language") String language, @RequestParam(name = "clientID") String clientID);
	
	@PostMapping(path = "/auth/showValidateImage")
	public Response<Boolean> showValidateImage(@RequestParam(name = "loginInfo") String loginInfo);
	
	/**
	 * The only GET here, and it takes no parameters.
	 */
	@GetMapping(path = "/auth/queryCaptchaImage")
	public Response<String> queryCaptchaImage();
	
	@PostMapping(path = "/auth/useTwoFactorCaptcha")
	public Response<Boolean> useTwoFactorCaptcha(@RequestParam(name = "loginInfo") String loginInfo);
	
	@PostMapping(path = "/auth/sendTwoFactorCaptcha")
	public Response<Integer> sendTwoFactorCaptcha(@RequestParam(name = "loginInfo") String loginInfo);
	
	@PostMapping(path = "/auth/getTwoFactorTotp")
	public Response<String> getTwoFactorTotp(@RequestParam(name = "clientID") String clientID);
	
	@PostMapping(path = "/auth/verifyPWD")
	public Response<Boolean> verifyPWD(@RequestParam(name = "clientID") String clientID, @RequestParam(name = "pwdInfo") String pwdInfo);
	
	/**
	 * Unlike changePWD, this sends no clientID, so the receiving side must identify the user from
	 * pwdInfo or its own state.
	 */
	@PostMapping(path = "/auth/forceChangePWD")
	public Response<Void> forceChangePWD(@RequestParam(name = "clientIP") String clientIP, @RequestParam(name = "locale") String locale, @RequestParam(name = "language") String language, @RequestParam(name = "pwdInfo") String pwdInfo);
	
	/**
	 * The parameter names must match the receiving endpoint exactly; renaming one on either side
	 * breaks the binding.
	 */
	@PostMapping(path = "/auth/changePWD")
	public Response<Void> changePWD(@RequestParam(name = "clientIP") String clientIP, @RequestParam(name = "locale") String locale, @RequestParam(name = "language") String language, @RequestParam(name = "clientID") String clientID, @RequestParam(name = "pwdInfo") String pwdInfo);
}
