package com.vellelia.scm.yigo.exchange.auth;

import com.vellelia.scm.yigo.api.auth.LoginUserInfoResult;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Login support queries; each call may throw CommonException.
 */
public interface CommonService {
	String getPublicKey() throws CommonException;
	String getLoginDef(String sysName, String defKey) throws CommonException;
	LoginUserInfoResult queryLoginUserInfo(String loginName) throws CommonException;
	/**
	 * The parameter name loginPlatfrom is spelled as written; callers pass the value positionally.
	 */
	String getEntryInfo(String sysName, String entryKey, String domainKey, String loginPlatfrom) throws CommonException;
}
