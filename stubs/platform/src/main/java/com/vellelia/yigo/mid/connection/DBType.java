// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.connection;

public class DBType {

	public static final int Oracle = 2;

	public static final int MySql = 4;

	/**
	 * Database type by name; -1 when unknown.
	 */
	public static int parse(String name) {
		String s = name == null ? "" : name.trim();
		if ("Oracle".equalsIgnoreCase(s)) {
			return Oracle;
		}
		if ("MySQL".equalsIgnoreCase(s)) {
			return MySql;
		}
		return -1;
	}
}
