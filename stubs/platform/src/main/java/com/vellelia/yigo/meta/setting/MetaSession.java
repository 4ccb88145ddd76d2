// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

public class MetaSession {

	private int timeout = 3600;

	private int delMobileTimeout = 3600;

	private int accountLockoutDuration;

	private int accountLockoutThreshold;

	public int getTimeout() {
		return timeout;
	}

	public int getDelMobileTimeout() {
		return delMobileTimeout;
	}

	public int getAccountLockoutDuration() {
		return accountLockoutDuration;
	}

	public int getAccountLockoutThreshold() {
		return accountLockoutThreshold;
	}
}
