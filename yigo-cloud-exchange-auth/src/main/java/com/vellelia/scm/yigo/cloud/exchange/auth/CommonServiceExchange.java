package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.gitlab.summercattle.commons.resp.Response;

/**
 * Shared calls used around sign-in, keyed by caller ip, language and token.
 */
public interface CommonServiceExchange {
	
	Response<String> getPublicKey(String ip);
	
	Response<String> getLoginDef(String language, String key, String ip);

	Response<String> queryLoginUserInfo(String token, String deviceId);

	Response<String> getEntryInfo(String language, String token, String menuKey, String ip, String key);

}
