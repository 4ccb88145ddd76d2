package com.vellelia.scm.yigo.auth.controller;

import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.EnumUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
public class AuthController {
	@Autowired
	private SSOAuthService ssoAuthService;

	@PostMapping(path = "/ssoLogin", produces = "application/json")
	@ResponseBody
	public YigoResponse<String> ssoLogin(@RequestParam("clientID") String clientID,
			@RequestParam("clientIP") String clientIP, @RequestParam("locale") String locale,
			@RequestParam("language") String language, @RequestParam("mobile") boolean mobile,
			@RequestParam("userUseType") String userUseTypeStr, @RequestParam("user") String user) {
		try {
			UserUseType userUseType = EnumUtils.getEnum(UserUseType.class, userUseTypeStr);
			SSOLoginResult result = ssoAuthService.ssoLogin(clientIP, locale, language, clientID, mobile, userUseType,
					user);
			return new YigoResponse<String>(result != null ? result.getTenant() : null);
		} catch (CommonException e) {
			return ResponseUtils.convertExceptionResponse(String.class, e);
		}
	}
}
