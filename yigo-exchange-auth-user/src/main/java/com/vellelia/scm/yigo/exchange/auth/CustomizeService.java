package com.vellelia.scm.yigo.exchange.auth;

import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Per-session user customisation, keyed first by clientID.
 */
public interface CustomizeService {
	String getPreference(String clientID) throws CommonException;
	void savePreference(String clientID, String menuLayout, boolean multiTab) throws CommonException;
	void setMenuCollect(String clientID, String menuKey, boolean collect) throws CommonException;
	String getCollectMenus(String clientID) throws CommonException;
	// 表单查询自定义的持久化
	Long saveQueryCustomize(String clientID, int type, Long id, String name, String formKey, String tableKey, String columnKeys) throws CommonException;
	/**
	 * Lookup uses formKey and tableKey, not an id; saving with a null id may create a record.
	 */
	String getQueryCustomize(String clientID, int type, String formKey, String tableKey) throws CommonException;
	/**
	 * Returns a Long rather than void; the value's meaning is set by the implementation.
	 */
	Long deleteQueryCustomize(String clientID, int type, Long id) throws CommonException;
	/**
	 * Both id and formKey are passed, so a default is chosen per form within a type.
	 */
	void setDefaultQueryCustomize(String clientID, int type, Long id, String formKey, String tableKey) throws CommonException;
}
