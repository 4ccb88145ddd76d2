/*
 * Validates an SSO login request and hands it to the injected AuthHandler. The checks run in a
 * fixed order: session ID, use type, whether the configured field for phone, email or employee
 * login is set, and then user. The first check that fails throws a CommonException. Any Throwable
 * from the handler is rethrown through ExceptionWrapUtils.wrap, so callers see only what that
 * utility produces.
 */
package com.vellelia.scm.yigo.auth.impl;

import com.vellelia.scm.yigo.api.auth.AuthHandler;
import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.auth.configure.AuthProperties;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SSOAuthServiceImpl implements SSOAuthService {

	@Autowired
	private AuthHandler authHandler;
	@Autowired
	private AuthProperties authProperties;

	@Override
	public SSOLoginResult ssoLogin(String clientIP, String locale, String language, String clientID, boolean mobile, UserUseType userUseType, String user) throws CommonException {
		if (StringUtils.isBlank(clientID)) {
			throw new CommonException("会话标识为空");
		}
		if (userUseType == null) {
			throw new CommonException("用户使用类型为空");
		}
		// A use type is accepted only when AuthProperties names a field for it; for example, Phone
		// with a blank phone field is rejected before the user value is even examined.
		if (userUseType == UserUseType.Phone && StringUtils.isBlank(authProperties.getPhoneField())) {
			throw new CommonException("不允许手机号登录");
		}
		if (userUseType == UserUseType.Email && StringUtils.isBlank(authProperties.getEmailField())) {
			throw new CommonException("不允许电子邮件地址登录");
		}
		if (userUseType == UserUseType.Employee && StringUtils.isBlank(authProperties.getEmployeeField())) {
			throw new CommonException("不允许员工号登录");
		}
		if (StringUtils.isBlank(user)) {
			throw new CommonException("用户信息为空");
		}
		
		try {
			return authHandler.ssoLogin(clientIP, locale, language, clientID, mobile, userUseType, user);
		} catch (Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}

}
