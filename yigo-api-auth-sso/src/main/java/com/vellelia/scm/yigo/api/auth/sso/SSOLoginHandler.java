/*
 * Contract for reading single sign-on login details from an HTTP servlet request.
 */
package com.vellelia.scm.yigo.api.auth.sso;

import javax.servlet.http.HttpServletRequest;

public interface SSOLoginHandler {

    SSOLoginInfo getLoginInfo(HttpServletRequest httpServletRequest) throws Throwable;
}
