// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.def;

public class FormType {

	private static final String[] NAMES = { "Normal", "Entity", "Dict", "View", "Template", "Report" };

	public static String toString(int type) {
		return type >= 0 && type < NAMES.length ? NAMES[type] : "";
	}
}
