/*
 * Holds what an OAuth login returns: the session id that UrlLoginFilter writes into the clientID
 * cookie, along with the user's id and name.
 */
package com.vellelia.scm.yigo.transfer.auth;

/**
 * OAuth认证结果
 * 
 *
 */
public class OAuthResult {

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

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * A primitive, so it reads 0 when never set.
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
}
