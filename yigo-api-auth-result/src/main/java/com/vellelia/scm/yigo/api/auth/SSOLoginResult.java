/*
 * Holds only a tenant string, set by the constructor and read through its getter.
 */
package com.vellelia.scm.yigo.api.auth;

public class SSOLoginResult {

	public SSOLoginResult(String tenant) {
		this.tenant = tenant;
	}

	private String tenant;

	public String getTenant() {
		return tenant;
	}

}
