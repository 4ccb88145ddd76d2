package com.vellelia.scm.yigo.exchange.auth;

import com.vellelia.scm.yigo.api.auth.CaptchaImageResult;
import com.vellelia.scm.yigo.api.auth.LoginResult;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Every operation declares CommonException, so callers handle a single checked failure type
 * whichever backend answers.
 */
public interface AuthService {
	// 登录
	LoginResult login(String loginName, String password, String validateCode, String validateCodeId, boolean remember,
			String lang, String loginPlatform) throws CommonException;
	
	// 登出
	void logout(String sysName, String loginName, String token) throws CommonException;
	
	// 验证码
	Boolean showValidateImage(String loginName) throws CommonException;
	/**
	 * Takes no login name, unlike showValidateImage, so fetching an image is not tied to an
	 * account.
	 */
	CaptchaImageResult queryCaptchaImage() throws CommonException;
		
	// 双因素验证
	Boolean useTwoFactorCaptcha(String loginName) throws CommonException;
	/**
	 * Returns an Integer rather than void; the value's meaning is set by the implementation.
	 */
	Integer sendTwoFactorCaptcha(String loginName) throws CommonException;
	String getTwoFactorTotp(String loginName) throws CommonException;
	
	// 验证账户 密码
	Boolean verifyPWD(String loginName, String oldPWD) throws CommonException;
	
	// 修改密码
	void forceChangePWD(String loginName, String oldPWD, String newPWD, String verifyCode) throws CommonException;
	/**
	 * Unlike forceChangePWD, this takes a sysName, so the change is scoped to a named system.
	 */
	void changePWD(String sysName , String loginName, String oldPWD, String newPWD, String verifyCode) throws CommonException;
}
