/*
 * Binds the yigo.white-list.hosts property to a list that other components read through getHosts.
 */
package com.vellelia.scm.yigo.frontend.configure;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 主机白名单：请求的 Host 头（含端口）须在其中
 */
@ConfigurationProperties(prefix = "yigo.white-list")
public class YigoWhiteListProperties {

	/**
	 * Stays null when the property is not configured, since the field has no default.
	 */
	private List<String> hosts;

	public List<String> getHosts() {
		return hosts;
	}

	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}
}
