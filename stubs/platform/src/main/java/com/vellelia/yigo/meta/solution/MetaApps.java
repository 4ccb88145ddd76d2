// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.solution;

/**
 * The apps a solution declares.
 */
public class MetaApps {

	private String defaultApp;

	public String getDefaultApp() {
		return defaultApp;
	}
}
