// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.log;

public class LogSvr {

	private static ILogSvr instance;

	public static ILogSvr getInstance() {
		return instance;
	}

	public static void setInstance(ILogSvr logSvr) {
		instance = logSvr;
	}
}
