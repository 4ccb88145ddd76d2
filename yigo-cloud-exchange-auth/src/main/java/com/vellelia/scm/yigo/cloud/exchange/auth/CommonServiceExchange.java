package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.gitlab.summercattle.commons.resp.Response;

/**
 * Shared calls used around sign-in, keyed by node name, locale, language and client ID.
 */
public interface CommonServiceExchange {
	
	Response<String> getPublicKey(String nodeName);
	
	Response<String> getLoginDef(String nodeName, String locale, String language);

	Response<String> queryLoginUserInfo(String nodeName, String clientID);

	Response<String> getEntryInfo(String nodeName, String locale, String language, String clientID, String path);

}
