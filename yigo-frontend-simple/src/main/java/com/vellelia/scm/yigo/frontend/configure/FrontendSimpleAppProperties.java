/*
 * Holds the yigo.frontend.app settings: whether the app-distribution endpoints are on, the view
 * name that /app/page returns, and the directory where AppController looks for APP_INFO.xml and
 * the package files it names.
 */
package com.vellelia.scm.yigo.frontend.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = FrontendSimpleAppProperties.PREFIX)
public class FrontendSimpleAppProperties {
	public static final String PREFIX = "yigo.frontend.app";
	
	private boolean enabled = false;
	
	private String pageHtml;
	
	private String filePath;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getPageHtml() {
		return pageHtml;
	}

	public void setPageHtml(String pageHtml) {
		this.pageHtml = pageHtml;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
