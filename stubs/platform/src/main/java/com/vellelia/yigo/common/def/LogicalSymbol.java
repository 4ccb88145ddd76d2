// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.def;

public class LogicalSymbol {

	public static String toString(int symbol) {
		return symbol == 1 ? " and " : symbol == 2 ? " or " : "";
	}
}
