package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.gitlab.summercattle.commons.resp.Response;

/**
 * Dictionary rights lookup.
 */
public interface RightsServiceExchange {
	
	/**
	 * userID is a Long here, while the item key and the role IDs travel as strings.
	 */
	Response<String> getDictRights(String nodeName, Long userID, String itemKey, String roleIDsStr);
	
}
