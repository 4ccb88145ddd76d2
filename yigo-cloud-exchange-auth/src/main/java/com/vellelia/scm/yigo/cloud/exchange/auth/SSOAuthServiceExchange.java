package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.vellelia.scm.yigo.api.response.YigoResponse;

/**
 * Single sign-on login with the same parameters as the password login.
 */
public interface SSOAuthServiceExchange {

	YigoResponse<String> ssoLogin(String account, String ssoToken, String ip, String language, String deviceId, boolean persistent, String username, String key);

}
