/*
 * Declares a Boolean check of a client ID's session on a node.
 */
package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.gitlab.summercattle.commons.resp.Response;

public interface SessionServiceExchange {
	
	Response<Boolean> vaildSession(String nodeName, String clientID);

}
