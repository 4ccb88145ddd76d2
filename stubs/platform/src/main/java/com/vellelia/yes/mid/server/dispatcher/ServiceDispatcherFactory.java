// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.server.dispatcher;

import com.vellelia.yigo.mid.server.dispatcher.IServiceDispatcher;
import com.vellelia.yigo.mid.server.dispatcher.IServiceMatcher;

import java.util.Map;

/**
 * Asks the installed matcher whether a service id runs elsewhere: a dispatcher for it, or null
 * to run it here.
 */
public class ServiceDispatcherFactory {

	private static final ServiceDispatcherFactory INSTANCE = new ServiceDispatcherFactory();

	private IServiceMatcher matcher;

	public static ServiceDispatcherFactory getInstance() {
		return INSTANCE;
	}

	public void setServiceMatcher(IServiceMatcher matcher) {
		this.matcher = matcher;
	}

	public IServiceDispatcher create(String serviceId, Map<String, Object> arguments) throws Throwable {
		return matcher == null ? null : matcher.find(serviceId, arguments);
	}
}
