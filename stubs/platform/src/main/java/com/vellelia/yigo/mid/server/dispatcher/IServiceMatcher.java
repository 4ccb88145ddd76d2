// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.server.dispatcher;

import java.util.Map;

/**
 * Whether a service id runs elsewhere: the dispatcher for it, or null to run it here.
 */
public interface IServiceMatcher {

	IServiceDispatcher find(String serviceId, Map<String, Object> args) throws Throwable;
}
