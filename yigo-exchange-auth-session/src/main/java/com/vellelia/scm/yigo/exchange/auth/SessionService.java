/*
 * Declares one check that reports whether a session identifier is valid.
 */
package com.vellelia.scm.yigo.exchange.auth;

import com.gitlab.summercattle.commons.exception.CommonException;

public interface SessionService {

    Boolean vaildSession(String sessionId)throws CommonException;
}
