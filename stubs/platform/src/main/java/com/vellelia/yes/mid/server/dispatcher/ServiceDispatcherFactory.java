// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.server.dispatcher;

import com.vellelia.yigo.mid.server.dispatcher.IServiceDispatcher;

import java.util.Map;

/**
 * Asks the installed matcher whether a service id runs elsewhere: a dispatcher for it, or null
 * to run it here.
 */
public class ServiceDispatcherFactory {

	public interface ServiceMatcher {
		IServiceDispatcher match(String serviceId, Map<String, Object> arguments) throws Throwable;
	}

	private static final ServiceDispatcherFactory INSTANCE = new ServiceDispatcherFactory();

	private ServiceMatcher matcher;

	public static ServiceDispatcherFactory getInstance() {
		return INSTANCE;
	}

	public void setServiceMatcher(ServiceMatcher matcher) {
		this.matcher = matcher;
	}

	public IServiceDispatcher create(String serviceId, Map<String, Object> arguments) throws Throwable {
		return matcher == null ? null : matcher.match(serviceId, arguments);
	}
}
