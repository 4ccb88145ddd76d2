/*
 * Defines string key names for the client ID, user, locale and language, app key, service and
 * command, login mode, request data, request IP, and server host and port. Each constant is only a
 * key name, never a value.
 */
package com.vellelia.scm.yigo.transfer;

public class YigoConstants {
	
	/**
	 * 客户端ID
	 */
	public final static String CLIENT_ID 	= "clientID";
	
	/**
	 * 登录名
	 */
	public final static String USER_ID 		= "userID";
	
	/**
	 * 用户名
	 */
	public final static String USER_NAME 	= "userName";
	
	/**
	 * 语言
	 */
	public final static String LOCALE 		= "locale";
	/**
	 * Separate key from the locale key above; the two constants hold different strings.
	 */
	public final static String LANGUAGE 	= "language";
	
	/**
	 * appkey
	 */
	public final static String APP_KEY 		= "appkey";

	/**
	 * 服务名
	 */
	public final static String SERVICE = "service";
	
	/**
	 * 服务方法
	 */
	public final static String SERVICE_CMD 	= "cmd";
	
	/**
	 * 登录模式
	 */
	public final static String LOGIN_MODE 	= "mode";
	
	/**
	 * 请求数据
	 */
	public final static String YIGO_DATA 	= "yigoData";
	
	/**
	 * 请求IP：客户端请求yigo服务器实际IP，非代理IP
	 */
	public final static String REQ_IP 		= "reqIP";
	
	/**
	 * yigo服务器地址标识
	 */
	public final static String SVR_HOST 	= "host";
	
	/**
	 * yigo服务器端口标识
	 */
	public final static String SVR_PORT 	= "port";
}
