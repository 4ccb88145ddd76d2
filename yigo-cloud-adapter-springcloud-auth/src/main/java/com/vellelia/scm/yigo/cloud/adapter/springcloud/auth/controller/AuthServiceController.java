/*
 * Exposes the authentication service over HTTP under /auth. Each handler forwards its request
 * parameters unchanged to the injected AuthService and wraps the result in a response object. A
 * CommonException from the service becomes an error response carrying its code and message instead
 * of an HTTP failure; other exceptions are left to Spring. The login and logout handlers answer
 * with a YigoResponse and convert errors through ResponseUtils. The remaining handlers use the
 * plain Response type and build errors directly.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.exchange.auth.AuthService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path="/auth")
public class AuthServiceController {

	/**
	 * Field injection: nothing else sets this field, so the controller only works inside a Spring
	 * context.
	 */
	@Autowired
	private AuthService authService;
	
	@PostMapping(path="/login", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public YigoResponse<String> login(@RequestParam(value="clientIP") String clientIP,
							@RequestParam(value="locale", required=false) String locale,
							@RequestParam(value="language", required=false) String language,
							@RequestParam(value="clientID") String clientID,
							@RequestParam(value="mobile") boolean mobile,
							@RequestParam(value="loginInfo") String loginInfo,
							@RequestParam(value="paras") String paras) {
		try {
			// The login result is serialized to JSON text with fastjson2, so the client receives a
			// JSON string inside the response body rather than a nested object.
			return new YigoResponse<String>(JSON.toJSONString(authService.login(clientIP, locale, language, clientID, mobile, loginInfo, paras)));
		} catch (CommonException e) {
			// Conversion is delegated to ResponseUtils, which is given String.class to match this
			// method's declared response type.
			return ResponseUtils.convertExceptionResponse(String.class, e);
		}
	}
	
	@PostMapping(path="/logout", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public YigoResponse<Void> logout(@RequestParam(value="locale", required=false) String locale,
								@RequestParam(value="language", required=false) String language,
								@RequestParam(value="clientID") String clientID) {		
		try {
			authService.logout(locale, language, clientID);
			// On success an empty YigoResponse with no payload is returned.
			return new YigoResponse<Void>();
		} catch (CommonException e) {
			return ResponseUtils.convertExceptionResponse(Void.class, e);
		}		
	}
	
	@PostMapping(path="/showValidateImage", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Boolean> showValidateImage(@RequestParam(value="loginInfo") String loginInfo) {		
		try {
			return new Response<Boolean>(authService.showValidateImage(loginInfo));
		} catch (CommonException e) {
			// Unlike login and logout, the error response here is built directly from the
			// exception's code and message rather than through ResponseUtils.
			return new Response<Boolean>(e.getCode(), e.getMessage());
		}						
	}
	
	@GetMapping(path="/queryCaptchaImage", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> queryCaptchaImage() {		
		try {
			// As with login, the captcha data is turned into JSON text before being wrapped, which
			// is why the payload type is String.
			return new Response<String>(JSON.toJSONString(authService.queryCaptchaImage()));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}						
	}
	
	@PostMapping(path="/useTwoFactorCaptcha", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Boolean> useTwoFactorCaptcha(@RequestParam(value="loginInfo") String loginInfo) {		
		try {
			return new Response<Boolean>(authService.useTwoFactorCaptcha(loginInfo));
		} catch (CommonException e) {
			return new Response<Boolean>(e.getCode(), e.getMessage());
		}						
	}
	
	@PostMapping(path="/sendTwoFactorCaptcha", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Integer> sendTwoFactorCaptcha(@RequestParam(value="loginInfo") String loginInfo) {		
		try {
			return new Response<Integer>(authService.sendTwoFactorCaptcha(loginInfo));
		} catch (CommonException e) {
			return new Response<Integer>(e.getCode(), e.getMessage());
		}						
	}
	
	@PostMapping(path="/getTwoFactorTotp", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> getTwoFactorTotp(@RequestParam(value="clientID") String clientID) {		
		try {
			return new Response<String>(authService.getTwoFactorTotp(clientID));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}						
	}
	
	@PostMapping(path="/verifyPWD", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Boolean> verifyPWD(@RequestParam(value="clientID") String clientID, @RequestParam(value="pwdInfo") String pwdInfo) {		
		try {
			return new Response<Boolean>(authService.verifyPWD(clientID, pwdInfo));
		} catch (CommonException e) {
			return new Response<Boolean>(e.getCode(), e.getMessage());
		}						
	}
	
	@PostMapping(path="/forceChangePWD", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Void> forceChangePWD(@RequestParam(value="clientIP") String clientIP,
								@RequestParam(value="locale", required=false) String locale,
								@RequestParam(value="language", required=false) String language,
								@RequestParam(value="pwdInfo") String pwdInfo) {		
		try {
			authService.forceChangePWD(clientIP, locale, language, pwdInfo);
			// An empty Response is returned once forceChangePWD completes without throwing. This
			// call carries no clientID, only the client address, locale data and password data.
			return new Response<Void>();
		} catch (CommonException e) {
			return new Response<Void>(e.getCode(), e.getMessage());
		}						
	}
	
	@PostMapping(path="/changePWD", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Void> changePWD(@RequestParam(value="clientIP") String clientIP,
								@RequestParam(value="locale", required=false) String locale,
								@RequestParam(value="language", required=false) String language,
								@RequestParam(value="clientID") String clientID,
								@RequestParam(value="pwdInfo") String pwdInfo) {		
		try {
			// Unlike forceChangePWD, this call passes the clientID along with the client address
			// and password data.
			authService.changePWD(clientIP, locale, language, clientID, pwdInfo);
			return new Response<Void>();
		} catch (CommonException e) {
			return new Response<Void>(e.getCode(), e.getMessage());
		}						
	}
}
