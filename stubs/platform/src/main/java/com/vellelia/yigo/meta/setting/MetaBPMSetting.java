// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

public class MetaBPMSetting {

	public boolean getRecordFormRights() {
		return false;
	}

	public boolean isUseDefaultRetreateDelegateTimer() {
		return true;
	}

	public boolean isUseDefaultExecTimeoutItemTimer() {
		return true;
	}
}
