// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.session;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Returns the values given to the constructor, except that the cluster ID and ticket ID are always
 * null and the guest user ID is always -1.
 */
public class SessionInfo implements ISessionInfo, Serializable {

	private static final long serialVersionUID = 1L;

	private final String clientID;
	private final String ip;
	private final int mode;
	private final java.util.Map<String, Object> sessionParas;
	private final long operatorID;
	private final List<Long> roleIDList;
	private final Date loginTime;
	private String validateCode;

	public SessionInfo(String clientID, String ip, int mode, java.util.Map<String, Object> sessionParas, long operatorID,
			List<Long> roleIDList, Date loginTime) {
		this.clientID = clientID;
		this.ip = ip;
		this.mode = mode;
		this.sessionParas = sessionParas;
		this.operatorID = operatorID;
		this.roleIDList = roleIDList;
		this.loginTime = loginTime;
	}

	@Override
	public String getClientID() {
		return clientID;
	}

	@Override
	public String getIP() {
		return ip;
	}

	@Override
	public String getClusterID() {
		return null;
	}

	@Override
	public long getGuestUserID() {
		return -1;
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public java.util.Map<String, Object> getSessionParas() {
		return sessionParas;
	}

	@Override
	public String getTicketID() {
		return null;
	}

	@Override
	public long getOperatorID() {
		return operatorID;
	}

	@Override
	public List<Long> getRoleIDList() {
		return roleIDList;
	}

	@Override
	public Date getLoginTime() {
		return loginTime;
	}

	@Override
	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}
}
