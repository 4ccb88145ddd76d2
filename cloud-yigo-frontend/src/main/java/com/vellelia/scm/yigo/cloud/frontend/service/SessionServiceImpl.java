/*
 * Checks whether a client's session is valid by asking the master node through the session
 * exchange, and turns an unsuccessful response into an exception.
 */
package com.vellelia.scm.yigo.cloud.frontend.service;

import com.vellelia.scm.yigo.cloud.exchange.auth.SessionServiceExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SessionServiceImpl implements SessionService {

	@Autowired
	private CloudFrontendProperties cloudFrontendProperties;
	@Autowired
	private SessionServiceExchange sessionServiceExchange;
	
	@Override
	public Boolean vaildSession(String clientID) throws CommonException {
		// The master node is always asked, whatever tenant or application the client uses.
		Response<Boolean> validSessionResp = sessionServiceExchange.vaildSession(cloudFrontendProperties.getMasterNodeName(), clientID);
		if(!validSessionResp.isSuccess()) {
			// A failed call raises an exception carrying the remote error code and message. A
			// returned value therefore always comes from a successful response.
			throw new CommonException(validSessionResp.getErrorCode(), validSessionResp.getMessage());
		}
		return validSessionResp.getData();
	}

}
