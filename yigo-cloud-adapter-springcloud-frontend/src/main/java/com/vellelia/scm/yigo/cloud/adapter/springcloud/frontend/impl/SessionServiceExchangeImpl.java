/*
 * Checks whether a client session is valid by delegating to the injected
 * SpringCloudSessionServiceExchange client.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudSessionServiceExchange;
import com.vellelia.scm.yigo.cloud.exchange.auth.SessionServiceExchange;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SessionServiceExchangeImpl implements SessionServiceExchange {
	@Autowired
	private SpringCloudSessionServiceExchange sessionServiceExchange;
	
	@Override
	public Response<Boolean> vaildSession(String nodeName, String clientID) {
		// Only clientID is forwarded. nodeName is not sent, so the client alone decides which node
		// validates the session.
		return sessionServiceExchange.vaildSession(clientID);
	}
	
}
