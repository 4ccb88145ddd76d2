// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.def;

public class BracketType {

	public static String toString(int type) {
		return type == 1 ? "(" : type == 2 ? ")" : "";
	}
}
