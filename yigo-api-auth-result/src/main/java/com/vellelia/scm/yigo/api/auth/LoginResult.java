/*
 * Carries what a login returns: a map of extra information, the tenant, and whether the password
 * must be changed, all fixed by the single constructor.
 */
package com.vellelia.scm.yigo.api.auth;

import java.util.Map;

/**
 * 认证中心登录结果
 */
public class LoginResult {

	public LoginResult(Map<String, Object> extraInfo, String tenant, boolean needChangePassword) {
		this.extraInfo = extraInfo;
		this.tenant = tenant;
		this.needChangePassword = needChangePassword;
	}

	private Map<String, Object> extraInfo;

	private String tenant;

	/**
	 * The false initializer runs first and is then overwritten in the constructor, so the passed
	 * flag always wins.
	 */
	private boolean needChangePassword = false;

	public Map<String, Object> getExtraInfo() {
		return extraInfo;
	}

	public String getTenant() {
		return tenant;
	}

	public boolean isNeedChangePassword() {
		return needChangePassword;
	}

}
