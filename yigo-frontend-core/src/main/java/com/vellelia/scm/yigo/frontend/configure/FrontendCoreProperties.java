/*
 * Binds the settings under yigo.frontend: the host white list passed to HostFilter, the allowed
 * file suffixes passed to AttachmentServlet, and a nested aes group with an enabled flag and a
 * key.
 */
package com.vellelia.scm.yigo.frontend.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = FrontendCoreProperties.PREFIX)
public class FrontendCoreProperties {
	public static final String PREFIX = "yigo.frontend";

	private String whiteList;

	private String allowFileSuffix;

	/**
	 * Created eagerly and final, so getAES never returns null and property binding fills the
	 * nested values through its setters.
	 */
	private final AES aes = new AES();

	public String getWhiteList() {
		return whiteList;
	}

	public void setWhiteList(String whiteList) {
		this.whiteList = whiteList;
	}

	public String getAllowFileSuffix() {
		return allowFileSuffix;
	}

	public void setAllowFileSuffix(String allowFileSuffix) {
		this.allowFileSuffix = allowFileSuffix;
	}

	public AES getAES() {
		return aes;
	}

	public static class AES {
		private boolean enabled = false;

		private String key = "1234567812345678";

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}
}
