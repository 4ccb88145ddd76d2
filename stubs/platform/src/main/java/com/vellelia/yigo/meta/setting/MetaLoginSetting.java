// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

/**
 * Setting.xml {@code <Login EncryptType="" MultiLang="" SessionPara="" ChangePwdProcess=""/>}:
 * EncryptType 2 stores passwords as salted hashes, anything else RSA-encrypted.
 */
public class MetaLoginSetting {

	private final int encryptType;

	private final boolean multiLang;

	private final boolean sessionPara;

	private final String changePwdProcess;

	public MetaLoginSetting(int encryptType, boolean multiLang, boolean sessionPara, String changePwdProcess) {
		this.encryptType = encryptType;
		this.multiLang = multiLang;
		this.sessionPara = sessionPara;
		this.changePwdProcess = changePwdProcess;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public boolean isMultiLang() {
		return multiLang;
	}

	public boolean isSessionPara() {
		return sessionPara;
	}

	public String getChangePwdProcess() {
		return changePwdProcess;
	}
}
