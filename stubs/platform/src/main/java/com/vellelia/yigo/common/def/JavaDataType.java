// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.def;

public class JavaDataType {

	public static final int USER_DOCUMENT = 8;

	public static final int USER_DATATABLE = 9;

	public static String toString(int type) {
		switch (type) {
		case USER_DOCUMENT:
			return "Document";
		case USER_DATATABLE:
			return "DataTable";
		default:
			return "Object";
		}
	}
}
