// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.common;

public class MetaCustomCondition implements Iterable<MetaCustomConditionPara> {

	public String getCondition() {
		return null;
	}

	public String getFilter() {
		return null;
	}

	public java.util.Iterator<MetaCustomConditionPara> iterator() {
		return new java.util.ArrayList<MetaCustomConditionPara>().iterator();
	}
}
