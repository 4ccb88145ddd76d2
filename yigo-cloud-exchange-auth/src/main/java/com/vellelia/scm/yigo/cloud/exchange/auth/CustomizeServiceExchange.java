package com.vellelia.scm.yigo.cloud.exchange.auth;

import com.gitlab.summercattle.commons.resp.Response;

/**
 * Preferences, favourite menus and saved query layouts.
 */
public interface CustomizeServiceExchange {
	
	Response<String> getPreference(String key, String formKey);

	Response<Void> savePreference(String key, String componentKey, String value, boolean isFormCustomize);
	
	Response<Void> setMenuCollect(String token, String menuKey, String username, boolean setFavorites);
	
	Response<String> getCollectMenus(String deviceId, String username);
	
	/**
	 * Takes an optional id as a Long, which may be null, and returns a Long.
	 */
	Response<Long> saveQueryCustomize(String token, String deviceId, int type, Long id, String formKey, String queryDict, String name, String content);

	Response<String> getQueryCustomize(String token, String deviceId, int type, String formKey, String queryDict);
	
	/**
	 * Returns a Long rather than nothing.
	 */
	Response<Long> deleteQueryCustomize(String token, String deviceId, int type, Long id);
	
	Response<Void> setDefaultQueryCustomize(String token, String deviceId, int type, Long id, String formKey, String queryDict);
	
}
