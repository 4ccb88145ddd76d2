package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.gitlab.summercattle.commons.resp.Response;

/**
 * Authentication calls. Login and logout answer with YigoResponse; every other call uses the
 * shared Response wrapper, so callers unwrap results two ways.
 */
public interface AuthServiceExchange {
	
	/**
	 * Takes the same account, ip, language, deviceId and key values as ssoLogin, with a password
	 * where ssoLogin takes an SSO token.
	 */
	YigoResponse<String> login(String account, String password, String ip, String language, String deviceId, boolean persistent, String username, String key);
	
	YigoResponse<Void> logout(String token, String deviceId, String username, String ip);

	Response<Boolean> showValidateImage(String username, String ip);
	
	Response<String> queryCaptchaImage(String username);
	
	Response<Boolean> useTwoFactorCaptcha(String username, String code);

	Response<Integer> sendTwoFactorCaptcha(String username, String target);
	
	Response<String> getTwoFactorTotp(String username, String key);

	Response<Boolean> verifyPWD(String account, String password, String key);

	Response<Void> forceChangePWD(String account, String password, String key, String username, String ip);

	/**
	 * Takes the new password twice, as newPassword and repeatPassword, alongside the old one.
	 */
	Response<Void> changePWD(String account, String oldPassword, String newPassword, String repeatPassword, String key, String ip);
}
