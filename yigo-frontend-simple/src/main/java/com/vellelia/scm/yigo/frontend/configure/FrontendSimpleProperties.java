/*
 * Binds the yigo.frontend settings: the HttpOnly flag handed to LoginFilter, an optional backend
 * base URL, the environment type that serviceInfo reports, and login and main page names with
 * defaults login and main_pure.
 */
package com.vellelia.scm.yigo.frontend.configure;

import com.vellelia.scm.yigo.frontend.constants.EnvType;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = FrontendSimpleProperties.PREFIX)
public class FrontendSimpleProperties {
	public static final String PREFIX = "yigo.frontend";
	
	private boolean cookieHttpOnly = true;
	
	/**
	 * When this is blank, serviceInfo derives the URL from the request instead.
	 */
	private String backendUrl;
	
	private String loginPageHtml = "login";
	
	private String mainPageHtml = "main_pure";
	
	/**
	 * Reported as DEV unless configured.
	 */
	private EnvType envType = EnvType.DEV;

	public boolean isCookieHttpOnly() {
		return cookieHttpOnly;
	}

	public void setCookieHttpOnly(boolean cookieHttpOnly) {
		this.cookieHttpOnly = cookieHttpOnly;
	}

	public String getBackendUrl() {
		return backendUrl;
	}

	public void setBackendUrl(String backendUrl) {
		this.backendUrl = backendUrl;
	}

	public String getLoginPageHtml() {
		return loginPageHtml;
	}

	public void setLoginPageHtml(String loginPageHtml) {
		this.loginPageHtml = loginPageHtml;
	}

	public String getMainPageHtml() {
		return mainPageHtml;
	}

	public void setMainPageHtml(String mainPageHtml) {
		this.mainPageHtml = mainPageHtml;
	}

	public EnvType getEnvType() {
		return envType;
	}

	public void setEnvType(EnvType envType) {
		this.envType = envType;
	}
}
