// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

/**
 * The solution's settings (Setting.xml).
 */
public class MetaSetting {

	private MetaIOService ioService;

	private MetaSession session;

	private MetaBPMSetting bpmSetting;

	private boolean messageEnabled;

	private MetaAttachmentService attachmentService;

	public MetaIOService getIOService() {
		return ioService;
	}

	public MetaSimpleSetting getSimpleSetting(String key) {
		return null;
	}

	public MetaSession getSession() {
		return session;
	}

	/**
	 * Setting.xml carries no entry setting here: callers show the entries their default way.
	 */
	public MetaEntrySetting getEntry() {
		return null;
	}

	public MetaBPMSetting getBPMSetting() {
		return bpmSetting;
	}

	public boolean isMessageEnabled() {
		return messageEnabled;
	}

	private MetaLoginSetting login;

	public MetaLoginSetting getLogin() {
		return login;
	}

	public void setLogin(MetaLoginSetting login) {
		this.login = login;
	}

	public void setSession(MetaSession session) {
		this.session = session;
	}

	public MetaAttachmentService getAttachmentService() {
		return attachmentService;
	}

	public void setAttachmentService(MetaAttachmentService attachmentService) {
		this.attachmentService = attachmentService;
	}

}
