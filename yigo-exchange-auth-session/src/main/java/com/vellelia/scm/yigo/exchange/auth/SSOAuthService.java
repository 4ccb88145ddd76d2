/*
 * Declares a single-sign-on login contract that takes the caller's IP, locale, language, client
 * ID, mobile flag, use type and user name, and returns an SSOLoginResult.
 */
package com.vellelia.scm.yigo.exchange.auth;

import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface SSOAuthService {

    /**
     * Implementations may report failure by throwing CommonException.
     */
    SSOLoginResult ssoLogin(String clientIP, String locale, String language, String clientID, boolean mobile, UserUseType userUseType, String user) throws CommonException;
}
