// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting.xml {@code <Session Timeout="" DelMobileTimeout="" AccountLockoutDuration=""
 * AccountLockoutThreshold="" SessionParaKey="" SessionParaItemsProvider=""><Para Key="" Provider=""/></Session>}.
 */
public class MetaSession {

	private int timeout = 3600;

	private int delMobileTimeout = 3600;

	private int accountLockoutDuration;

	private int accountLockoutThreshold;

	private String sessionParaKey;

	private String sessionParaItemsProvider;

	private final List<MetaSessionPara> paras = new ArrayList<>();

	public MetaSession(int timeout, int delMobileTimeout, int accountLockoutDuration, int accountLockoutThreshold,
			String sessionParaKey, String sessionParaItemsProvider) {
		this.timeout = timeout;
		this.delMobileTimeout = delMobileTimeout;
		this.accountLockoutDuration = accountLockoutDuration;
		this.accountLockoutThreshold = accountLockoutThreshold;
		this.sessionParaKey = sessionParaKey;
		this.sessionParaItemsProvider = sessionParaItemsProvider;
	}

	public void add(MetaSessionPara para) {
		paras.add(para);
	}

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

	public String getSessionParaKey() {
		return sessionParaKey;
	}

	public String getSessionParaItemsProvider() {
		return sessionParaItemsProvider;
	}

	public int size() {
		return paras.size();
	}

	public MetaSessionPara get(int index) {
		return paras.get(index);
	}
}
