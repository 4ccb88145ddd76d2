/*
 * Contract for counting failed logins per user kind and user, and for storing, reading and
 * removing a captcha answer under a token; both implementations below use the two name constants.
 */
package com.vellelia.scm.yigo.auth.captcha;

import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface LoginCaptchaHandler {

	/**
	 * Serves as the Ehcache cache name and as the Redis key prefix for failure counters.
	 */
	final static String CAFFEINE_LOGIN_FAIL = "LoginFail";
	
	final static String CAFFEINE_CAPTCHA_IMAGE = "CaptchaImage";


	public void recordLoginFail(UserUseType userUseType, String user) throws CommonException;
	
	public void removeLoginFail(UserUseType userUseType, String user) throws CommonException;

	public int getLoginFailCount(UserUseType userUseType, String user) throws CommonException;

	public String getCaptcha(String captchaToken) throws CommonException;
	
	public void removeCaptcha(String captchaToken) throws CommonException;
	
	public void putCaptcha(String captchaToken, String captcha) throws CommonException;
}
