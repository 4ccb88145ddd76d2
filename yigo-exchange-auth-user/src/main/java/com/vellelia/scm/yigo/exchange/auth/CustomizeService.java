package com.vellelia.scm.yigo.exchange.auth;

import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Per-system user customisation, keyed first by sysName.
 */
public interface CustomizeService {
	String getPreference(String sysName) throws CommonException;
	void savePreference(String sysName, String content, boolean global) throws CommonException;
	void setMenuCollect(String sysName, String menuKey, boolean collect) throws CommonException;
	String getCollectMenus(String sysName) throws CommonException;
	// 表单查询自定义的持久化
	Long saveQueryCustomize(String sysName, int portalType, Long id, String name, String formKey, String content, String remark) throws CommonException;
	/**
	 * Lookup uses formKey and remark, not an id; saving with a null id may create a record.
	 */
	String getQueryCustomize(String sysName, int portalType, String formKey, String remark) throws CommonException;
	/**
	 * Returns a Long rather than void; the value's meaning is set by the implementation.
	 */
	Long deleteQueryCustomize(String sysName, int portalType, Long id) throws CommonException;
	/**
	 * Both id and formKey are passed, so a default is chosen per form within a portalType.
	 */
	void setDefaultQueryCustomize(String sysName, int portalType, Long id, String formKey, String remark) throws CommonException;
}
