// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

public class MetaTableSource {

	public int getSourceType() {
		return 0;
	}

	public String getStringStatement() {
		return null;
	}
}
