/*
 * Declares lookups that support login: a public key, a login definition by locale and language,
 * the logged-in user's info by clientID, and entry info for a path.
 */
package com.vellelia.scm.yigo.exchange.auth;

import com.vellelia.scm.yigo.api.auth.LoginUserInfoResult;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface CommonService {
	String getPublicKey() throws CommonException;
	String getLoginDef(String locale, String language) throws CommonException;
	LoginUserInfoResult queryLoginUserInfo(String clientID) throws CommonException;
	String getEntryInfo(String locale, String language, String clientID, String path) throws CommonException;
}
