// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

public class MetaParameter {

	public int getSourceType() {
		return 0;
	}

	public String getValue() {
		return null;
	}

	public int getDataType() {
		return 0;
	}

	public String getFormula() {
		return null;
	}
}
