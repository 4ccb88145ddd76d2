// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.service.cmd;

import com.vellelia.yigo.mid.service.ICustomCmd;

import java.util.Map;

/**
 * The custom command of a service id, or null when the service itself runs.
 */
public interface ICustomCmdMatcher {

	ICustomCmd find(String serviceId, Map<String, Object> args) throws Throwable;
}
