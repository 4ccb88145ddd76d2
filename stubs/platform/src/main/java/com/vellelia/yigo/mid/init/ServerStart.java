// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.init;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The older version's bootstrap entry; this stand-in does not start a runtime through it.
 */
public class ServerStart implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		throw new UnsupportedOperationException("ServerStart is not provided by this stand-in");
	}
}
