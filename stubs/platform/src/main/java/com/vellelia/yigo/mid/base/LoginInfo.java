// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.base;

import java.util.Map;

public class LoginInfo {

	private final String userCode;
	private final String password;
	private final long operatorID;
	private final int clientType;
	private final String tempClientID;
	private final String validateCode;
	private final Map<String, Object> paras;

	public LoginInfo(String userCode, String password, long operatorID, int clientType, String tempClientID,
			String validateCode, Map<String, Object> paras) {
		this.userCode = userCode;
		this.password = password;
		this.operatorID = operatorID;
		this.clientType = clientType;
		this.tempClientID = tempClientID;
		this.validateCode = validateCode;
		this.paras = paras;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getPassword() {
		return password;
	}

	public int getClientType() {
		return clientType;
	}

	public Map<String, Object> getParas() {
		return paras;
	}
}
