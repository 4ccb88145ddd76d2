// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.dic;

public class DictTools {

	public static String getEnableWhereClause(int arg0, String arg1) {
		return null;
	}
}
