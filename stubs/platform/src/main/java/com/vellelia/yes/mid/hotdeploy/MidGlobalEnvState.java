// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.hotdeploy;

public class MidGlobalEnvState {

	private static int runningVersion;

	public static void setRunningVersion(int version) {
		runningVersion = version;
	}
}
