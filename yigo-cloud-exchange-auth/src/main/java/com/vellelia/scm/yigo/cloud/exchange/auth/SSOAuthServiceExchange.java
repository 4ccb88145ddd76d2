/*
 * Declares one single sign-on login that returns a YigoResponse of String and takes the user use
 * type as a string.
 */
package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.vellelia.scm.yigo.api.response.YigoResponse;

public interface SSOAuthServiceExchange {

	YigoResponse<String> ssoLogin(String nodeName, String clientIP, String locale, String language, String clientID, boolean mobile, String userUseTypeStr, String user);

}
