/*
 * Accepts single sign-on logins from a front end that proves it holds the shared secret, passes
 * the client details to SSOAuthService and returns the tenant from the login result. A
 * CommonException, including a wrong secret, comes back as an error response built by
 * ResponseUtils rather than as an HTTP error.
 */
package com.vellelia.scm.yigo.auth.controller;

import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
public class AuthController {
	@Autowired
	private SSOAuthService ssoAuthService;

	// 与前端共享的单点登录密钥，前端以请求头 ssoSecret 送来；未设置时不接受单点登录
	@Value("${yigo.frontend.sso-secret:}")
	private String ssoSecret;

	@PostMapping(path = "/ssoLogin", produces = "application/json")
	@ResponseBody
	public YigoResponse<String> ssoLogin(@RequestHeader(value = "ssoSecret", required = false) String secret,
			@RequestParam("clientID") String clientID,
			@RequestParam("clientIP") String clientIP, @RequestParam("locale") String locale,
			@RequestParam("language") String language, @RequestParam("mobile") boolean mobile,
			@RequestParam("userUseType") String userUseTypeStr, @RequestParam("user") String user) {
		try {
			// A blank configured secret or a missing header rejects the call.
			// MessageDigest.isEqual compares the UTF-8 bytes in time that does not depend on where
			// they first differ.
			if (StringUtils.isBlank(ssoSecret) || secret == null || !MessageDigest
					.isEqual(ssoSecret.getBytes(StandardCharsets.UTF_8), secret.getBytes(StandardCharsets.UTF_8))) {
				throw new CommonException("单点登录密钥无效");
			}
			// An unknown name gives null here rather than an exception, and that null is passed on
			// to the service.
			UserUseType userUseType = EnumUtils.getEnum(UserUseType.class, userUseTypeStr);
			SSOLoginResult result = ssoAuthService.ssoLogin(clientIP, locale, language, clientID, mobile, userUseType,
					user);
			// A null result yields a response with null data.
			return new YigoResponse<String>(result != null ? result.getTenant() : null);
		} catch (CommonException e) {
			return ResponseUtils.convertExceptionResponse(String.class, e);
		}
	}
}
