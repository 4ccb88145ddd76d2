/*
 * Extension point that ReqAuthService.oauthProcess locates by subtype lookup and calls with
 * decrypted OAuth data and client details.
 */
package com.vellelia.scm.cloud.yigo.sa.auth;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthResult;

public interface AuthHandle {

	OAuthResult process(String clientId, String locale, String clientIP, OAuthInfo authInfo) throws CommonException;

}
