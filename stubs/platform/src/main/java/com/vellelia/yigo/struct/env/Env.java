// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.env;

import java.util.List;

public class Env {

	private String clientID;
	private String clientIP;
	private String clusterid;
	private long guestUserID = -1;
	private int mode = 1;
	private java.util.Map<String, Object> sessionParas;
	private String ticketID;
	private long userID = -1;
	private String userName;
	private String userCode;
	private List<Long> roleIDList;
	private String time;
	private String locale;
	private String language;
	private String tempClientID;

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public String getClusterid() {
		return clusterid;
	}

	public void setClusterid(String clusterid) {
		this.clusterid = clusterid;
	}

	public long getGuestUserID() {
		return guestUserID;
	}

	public void setGuestUserID(long guestUserID) {
		this.guestUserID = guestUserID;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public java.util.Map<String, Object> getSessionParas() {
		return sessionParas;
	}

	public void setSessionParas(java.util.Map<String, Object> sessionParas) {
		this.sessionParas = sessionParas;
	}

	public String getTicketID() {
		return ticketID;
	}

	public void setTicketID(String ticketID) {
		this.ticketID = ticketID;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public List<Long> getRoleIDList() {
		return roleIDList;
	}

	public void setRoleIDList(List<Long> roleIDList) {
		this.roleIDList = roleIDList;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTempClientID() {
		return tempClientID;
	}

	public void setTempClientID(String tempClientID) {
		this.tempClientID = tempClientID;
	}
}
