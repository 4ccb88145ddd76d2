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
	LoginResult login(String clientIP, String locale, String language, String clientID, boolean mobile,
			String loginInfo, String paras) throws CommonException;
	
	// 登出
	void logout(String locale, String language, String clientID) throws CommonException;
	
	// 验证码
	Boolean showValidateImage(String loginInfo) throws CommonException;
	/**
	 * Takes no login info, unlike showValidateImage, so fetching an image is not tied to an
	 * account.
	 */
	CaptchaImageResult queryCaptchaImage() throws CommonException;
		
	// 双因素验证
	Boolean useTwoFactorCaptcha(String loginInfo) throws CommonException;
	/**
	 * Returns an Integer rather than void; the value's meaning is set by the implementation.
	 */
	Integer sendTwoFactorCaptcha(String loginInfo) throws CommonException;
	String getTwoFactorTotp(String clientID) throws CommonException;
	
	// 验证账户 密码
	Boolean verifyPWD(String clientID, String pwdInfo) throws CommonException;
	
	// 修改密码
	void forceChangePWD(String clientIP, String locale, String language, String pwdInfo) throws CommonException;
	/**
	 * Unlike forceChangePWD, this takes a clientID, so the change is made for the logged-in session.
	 */
	void changePWD(String clientIP, String locale, String language, String clientID, String pwdInfo) throws CommonException;
}
