// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.session;

import java.util.Date;
import java.util.List;

public interface ISessionInfo {

	String getClientID();

	String getIP();

	String getClusterID();

	long getGuestUserID();

	int getMode();

	java.util.Map<String, Object> getSessionParas();

	String getTicketID();

	long getOperatorID();

	List<Long> getRoleIDList();

	Date getLoginTime();

	void setValidateCode(String validateCode);
}
