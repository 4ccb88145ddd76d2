package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.gitlab.summercattle.commons.resp.Response;

/**
 * Authentication calls. Login and logout answer with YigoResponse; every other call uses the
 * shared Response wrapper, so callers unwrap results two ways.
 */
public interface AuthServiceExchange {
	
	/**
	 * Takes the same nodeName, clientIP, locale, language, clientID and mobile values as ssoLogin,
	 * with loginInfo and paras where ssoLogin takes the user use type and the user.
	 */
	YigoResponse<String> login(String nodeName, String clientIP, String locale, String language, String clientID, boolean mobile, String loginInfo, String paras);
	
	YigoResponse<Void> logout(String nodeName, String locale, String language, String clientID);

	Response<Boolean> showValidateImage(String nodeName, String loginInfo);
	
	Response<String> queryCaptchaImage(String nodeName);
	
	Response<Boolean> useTwoFactorCaptcha(String nodeName, String loginInfo);

	Response<Integer> sendTwoFactorCaptcha(String nodeName, String loginInfo);
	
	Response<String> getTwoFactorTotp(String nodeName, String clientID);

	Response<Boolean> verifyPWD(String nodeName, String clientID, String pwdInfo);

	Response<Void> forceChangePWD(String nodeName, String clientIP, String locale, String language, String pwdInfo);

	/**
	 * Takes the old and the new password together in pwdInfo.
	 */
	Response<Void> changePWD(String nodeName, String clientIP, String locale, String language, String clientID, String pwdInfo);
}
