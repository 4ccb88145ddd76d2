package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.gitlab.summercattle.commons.resp.Response;

/**
 * Dictionary rights lookup.
 */
public interface RightsServiceExchange {
	
	/**
	 * key is a Long here, unlike the String keys elsewhere.
	 */
	Response<String> getDictRights(String token, Long key, String filterKey, String ip);
	
}
