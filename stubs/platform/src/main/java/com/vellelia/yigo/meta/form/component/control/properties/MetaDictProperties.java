// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.form.component.control.properties;

public class MetaDictProperties {

	public boolean isAllowMultiSelection() {
		return false;
	}
}
