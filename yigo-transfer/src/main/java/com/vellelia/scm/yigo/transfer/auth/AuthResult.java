/*
 * A mutable carrier for the result of a registration login: session id, user id and name, session
 * parameters as JSON text, and login time, all set and read through plain accessors.
 */
package com.vellelia.scm.yigo.transfer.auth;

/**
 * YIGO注册认证结果
 * 
 *
 */
public class AuthResult {

	/**
	 * 客户端标识：登录后的会话标识
	 */
	private String clientId;

	/**
	 * 用户标识
	 */
	private long userId;

	/**
	 * 用户名称
	 */
	private String userName;

	/**
	 * 会话参数（JSON）
	 */
	private String sessionParas;

	/**
	 * 登录时间
	 */
	private long time;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * userId and time are primitives, so a result that was never filled reads 0 for both, not
	 * null.
	 */
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSessionParas() {
		return sessionParas;
	}

	public void setSessionParas(String sessionParas) {
		this.sessionParas = sessionParas;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
