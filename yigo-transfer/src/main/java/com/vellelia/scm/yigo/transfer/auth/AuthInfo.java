/*
 * Mutable bean for registration and login data: client id, temporary client id, login credential,
 * forwarded parameters, locale, login mode and request IP. Every field has a plain getter and
 * setter with no checks, so unset strings read as null and the mode reads as 0.
 */
package com.vellelia.scm.yigo.transfer.auth;

/**
 * YIGO注册认证信息
 * 
 *
 */
public class AuthInfo {

	/**
	 * 客户端标识
	 */
	private String clientId;

	/**
	 * 临时客户端标识：登录后返回或提供给登录使用，用于登录验证或关联session
	 */
	private String tmpClientId;

	/**
	 * 注册凭证：对注册认证和权限进行校验
	 */
	private String loginInfo;

	/**
	 * 注册参数：主要对登录校验参数进行转发
	 */
	private String paras;

	/**
	 * 语言：注册时指定的locale语言，登录后对session生效
	 */
	private String locale;

	/**
	 * 登录模式：无状态登录或有状态登录
	 */
	private int mode;
	
	/**
	 * 请求IP
	 */
	private String reqIP;

	/**
	 * 获取客户端标识
	 * @return
	 */
	public String getClientId() {
		// Returns null until a client id has been set.
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * 获取临时客户端标识：可用于登录
	 * @return
	 */
	public String getTmpClientId() {
		return tmpClientId;
	}

	public void setTmpClientId(String tmpClientId) {
		this.tmpClientId = tmpClientId;
	}
	
	/**
	 * 获取登录凭证
	 * @return
	 */
	public String getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(String loginInfo) {
		this.loginInfo = loginInfo;
	}

	/**
	 * 获取注册提交的参数
	 * @return
	 */
	public String getParas() {
		return paras;
	}

	public void setParas(String paras) {
		this.paras = paras;
	}

	/**
	 * 获取注册提交的参数：语言
	 * @return
	 */
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	/**
	 * 获取登录模式
	 * @return
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Any int is accepted; no constants here limit it to the stateless or stateful modes.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public String getReqIP() {
		return reqIP;
	}

	/**
	 * Stored as given; the format of the address is not checked.
	 */
	public void setReqIP(String reqIP) {
		this.reqIP = reqIP;
	}
}
