package com.vellelia.scm.yigo.api.auth;

import com.vellelia.scm.yigo.api.auth.constants.UserUseType;

public interface AuthHandler {
	/**
	 * The login arguments carry password, image captcha, two-factor, third-party token, openId and
	 * ticket inputs side by side in one call.
	 */
	LoginResult login(String userName, String password, String clientIp, String clientHost, boolean needImgCaptcha,
			UserUseType userUseType, String twoFactorCaptcha, String twoFactorTot, String thirdPartyToken,
			String openId, String avatar, String ticket) throws Throwable;

	SSOLoginResult ssoLogin(String ssoType, String ssoInfo, String clientIp, String clientHost, boolean ticketWithUserName,
			UserUseType userUseType, String ticket) throws Throwable;

	void logout(String sessionId, String clientIp, String clientHost) throws Throwable;

	Boolean showValidateImage(UserUseType userUseType, String userName) throws Throwable;

	CaptchaImageResult queryCaptchaImage() throws Throwable;

	Boolean useTwoFactorCaptcha(UserUseType userUseType, String userName) throws Throwable;

	/**
	 * The returned Integer comes from the implementation; this interface sets no meaning for it.
	 */
	Integer sendTwoFactorCaptcha(UserUseType userUseType, String userName) throws Throwable;

	String getTwoFactorTotp(String userName) throws Throwable;

	Boolean verifyPWD(String userName, String password) throws Throwable;

	/**
	 * Unlike changePWD, this variant also receives the UserUseType.
	 */
	void forceChangePWD(final String userName, final String oldPWD, final String newPWD, final UserUseType userUseType,
			final String clientIp, final String clientHost, final String openId) throws Throwable;

	void changePWD(final String userName, final String oldPWD, final String newPWD, final String clientIp,
			final String clientHost, final String openId) throws Throwable;
}
