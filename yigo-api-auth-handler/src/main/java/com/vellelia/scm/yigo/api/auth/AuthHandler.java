/*
 * Declares the authentication contract: password and single sign-on login, logout, image and
 * two-factor captchas, and password checks and changes. Logout, TOTP lookup, password verification
 * and ordinary change identify the caller by clientID, while login, SSO, forced change and the
 * captcha queries identify the account by userUseType and user name. Every method may throw any
 * Throwable.
 */
package com.vellelia.scm.yigo.api.auth;

import com.vellelia.scm.yigo.api.auth.constants.UserUseType;

public interface AuthHandler {
	/**
	 * The login arguments carry client, user, password, image captcha, two-factor captcha and extra
	 * parameters side by side in one call.
	 */
	LoginResult login(String clientIP, String locale, String language, String clientID, boolean mobile,
			UserUseType userUseType, String user, String password, String captchaToken, String captcha,
			String twoFactorCaptcha, String paras) throws Throwable;

	/**
	 * Unlike login, takes only the user, with no password, captcha or extra parameters.
	 */
	SSOLoginResult ssoLogin(String clientIP, String locale, String language, String clientID, boolean mobile,
			UserUseType userUseType, String user) throws Throwable;

	void logout(String locale, String language, String clientID) throws Throwable;

	Boolean showValidateImage(UserUseType userUseType, String userName) throws Throwable;

	CaptchaImageResult queryCaptchaImage() throws Throwable;

	Boolean useTwoFactorCaptcha(UserUseType userUseType, String userName) throws Throwable;

	Integer sendTwoFactorCaptcha(UserUseType userUseType, String userName) throws Throwable;

	String getTwoFactorTotp(String clientID) throws Throwable;

	Boolean verifyPWD(String clientID, String password) throws Throwable;

	/**
	 * Identifies the account by userUseType, user and current password rather than by clientID.
	 */
	void forceChangePWD(final String clientIP, final String locale, final String language, final UserUseType userUseType,
			final String user, final String password, final String newPassword) throws Throwable;

	/**
	 * Identifies the caller by clientID and still requires the current password.
	 */
	void changePWD(final String clientIP, final String locale, final String language, final String clientID,
			final String password, final String newPassword) throws Throwable;
}
