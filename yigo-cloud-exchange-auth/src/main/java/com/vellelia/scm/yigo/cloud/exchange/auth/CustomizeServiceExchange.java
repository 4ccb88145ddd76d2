/*
 * Declares per-client customization calls, each addressed by node name and client ID: stored
 * preferences, collected menus, and saved query layouts keyed by an int type plus form and table
 * keys.
 */
package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.gitlab.summercattle.commons.resp.Response;

public interface CustomizeServiceExchange {
	
	Response<String> getPreference(String nodeName, String clientID);

	Response<Void> savePreference(String nodeName, String clientID, String menuLayout, boolean multiTab);
	
	Response<Void> setMenuCollect(String nodeName, String clientID, String menuKey, boolean collect);
	
	Response<String> getCollectMenus(String nodeName, String clientID);
	
	/**
	 * The id argument and the result are both Long, as in deleteQueryCustomize, and columnKeys
	 * arrives as one string rather than a list.
	 */
	Response<Long> saveQueryCustomize(String nodeName, String clientID, int type, Long id, String name, String formKey, String tableKey, String columnKeys);

	Response<String> getQueryCustomize(String nodeName, String clientID, int type, String formKey, String tableKey);
	
	Response<Long> deleteQueryCustomize(String nodeName, String clientID, int type, Long id);
	
	Response<Void> setDefaultQueryCustomize(String nodeName, String clientID, int type, Long id, String formKey, String tableKey);
	
}
