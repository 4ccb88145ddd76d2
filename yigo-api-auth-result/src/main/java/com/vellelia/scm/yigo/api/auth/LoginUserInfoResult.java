/*
 * Serializable record of a logged-in user: numeric ID, user name and a map of session parameters,
 * set once in the constructor and exposed through getters.
 */
package com.vellelia.scm.yigo.api.auth;

import java.io.Serializable;
import java.util.Map;

public class LoginUserInfoResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private long userID;

	private String userName;

	/**
	 * Stored and returned as the same reference, so later changes to the map show through, and
	 * serialization fails unless its contents are serializable.
	 */
	private Map<String, Object> sessionParas;
	
	public LoginUserInfoResult(long userID, String userName, Map<String, Object> sessionParas) {
		this.userID = userID;
		this.userName = userName;
		this.sessionParas = sessionParas;
	}

	public long getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public Map<String, Object> getSessionParas() {
		return sessionParas;
	}

}
