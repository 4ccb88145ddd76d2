// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.common;

public class MetaCondition {

	public java.util.List<MetaCustomCondition> getCustoms() {
		return null;
	}
}
