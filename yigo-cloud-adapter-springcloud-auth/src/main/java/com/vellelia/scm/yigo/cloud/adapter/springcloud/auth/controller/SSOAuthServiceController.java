/*
 * Handles single sign-on login under /ssoAuth. It maps the userUseType text to the UserUseType
 * enum and passes it, with the other parameters, to SSOAuthService. The result is returned as JSON
 * text in a YigoResponse, and a CommonException is converted through ResponseUtils.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.EnumUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path="/ssoAuth")
public class SSOAuthServiceController {
	
	@Autowired
	private SSOAuthService ssoAuthService;
	
	@PostMapping(path="/ssoLogin", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public YigoResponse<String> ssoLogin(@RequestParam(value="clientIP") String clientIP,
							@RequestParam(value="locale", required=false) String locale,
							@RequestParam(value="language", required=false) String language,
							@RequestParam(value="clientID") String clientID,
							@RequestParam(value="mobile") boolean mobile,
							@RequestParam(value="userUseType") String userUseTypeStr,
							@RequestParam(value="user") String user) {
		// EnumUtils.getEnum needs the exact constant name. It returns null for an unknown or null
		// name rather than throwing, so such a value reaches the service as null.
		UserUseType userUseType = EnumUtils.getEnum(UserUseType.class, userUseTypeStr);
		try {
			// fastjson2 turns the login result into a JSON string, so the payload is text rather
			// than an object.
			return new YigoResponse<String>(JSON.toJSONString(ssoAuthService.ssoLogin(clientIP, locale, language, clientID, mobile, userUseType, user)));
		} catch (CommonException e) {
			return ResponseUtils.convertExceptionResponse(String.class, e);
		}
	}
}
