// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.common;

public class MetaCustomConditionPara {

	public String getKey() {
		return null;
	}

	public String getFormula() {
		return null;
	}
}
