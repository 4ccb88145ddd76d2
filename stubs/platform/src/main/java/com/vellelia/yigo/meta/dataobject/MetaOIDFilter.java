// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

public class MetaOIDFilter {

	public int getType() {
		return -1;
	}

	public MetaStatement getStatement() {
		return null;
	}

	public MetaParameterCollection getParameterCollection() {
		return null;
	}

	public String getFormula() {
		return null;
	}
}
