/*
 * Exposes session validation as a Spring service by passing the client ID straight to
 * SessionUtils.vaildSession and returning its result unchanged.
 */
package com.vellelia.scm.yigo.auth.impl;

import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.springframework.stereotype.Service;

@Service
public class SessionServiceImpl implements SessionService {

	@Override
	public Boolean vaildSession(String clientID) throws CommonException {
		return SessionUtils.vaildSession(clientID);
	}

}
