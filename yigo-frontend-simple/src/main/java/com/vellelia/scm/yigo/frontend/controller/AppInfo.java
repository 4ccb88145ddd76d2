/*
 * A plain mutable holder for one app version entry, with no validation and no derived values. Some
 * fields are set from the version list and the rest from the APK, each through its own setter.
 */
package com.vellelia.scm.yigo.frontend.controller;

/**
 * APP_INFO.xml 中的一个版本：Id、PreviousId、File、PatchFile 来自 XML，包名与版本号来自 APK 本身
 */
public class AppInfo {
	private String id;

	private String previousId;

	private String file;

	private String patchFile;

	/**
	 * packageName and version are never read from the APK here, so they stay null until a caller
	 * sets them.
	 */
	private String packageName;

	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPreviousId() {
		return previousId;
	}

	public void setPreviousId(String previousId) {
		this.previousId = previousId;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getPatchFile() {
		return patchFile;
	}

	public void setPatchFile(String patchFile) {
		this.patchFile = patchFile;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
