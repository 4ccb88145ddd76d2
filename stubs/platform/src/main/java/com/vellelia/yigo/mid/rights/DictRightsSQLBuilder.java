// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.rights;

import com.vellelia.yes.mid.rights.IDictRightsSQL;

/**
 * Holds the builder of dictionary rights filters; null when the node works them out itself.
 */
public class DictRightsSQLBuilder {

	private static IDictRightsSQL builder;

	public static void setBuilder(IDictRightsSQL dictRightsSQL) {
		builder = dictRightsSQL;
	}

	public static IDictRightsSQL getBuilder() {
		return builder;
	}
}
