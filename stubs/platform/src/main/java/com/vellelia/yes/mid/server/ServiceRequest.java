// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.server;

import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.mid.server.IServiceRequest;

import org.json.JSONObject;

public class ServiceRequest implements IServiceRequest {

	private final StringHashMap<Object> parameters = new StringHashMap<>();
	private String clientID;
	private String language;
	private String locale;
	private String host;
	private String port;
	private String ip;
	private String contextName;
	private int mode = 1;

	/**
	 * Reads {clientID, mode, host, port, language, locale, contextName, parameters: {...}}.
	 */
	public void formJSON(JSONObject json) {
		clientID = json.optString("clientID", null);
		mode = json.optInt("mode", 1);
		host = json.optString("host", null);
		port = json.optString("port", null);
		language = json.optString("language", null);
		locale = json.optString("locale", null);
		contextName = json.optString("contextName", null);
		JSONObject paras = json.optJSONObject("parameters");
		if (paras != null) {
			for (String key : paras.keySet()) {
				parameters.put(key, paras.get(key));
			}
		}
	}

	public StringHashMap<Object> getParameterMap() {
		return parameters;
	}

	public void putParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
