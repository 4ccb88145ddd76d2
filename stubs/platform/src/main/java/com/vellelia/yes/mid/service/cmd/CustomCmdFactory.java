// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.service.cmd;

import com.vellelia.yigo.mid.service.ICustomCmd;

import java.util.Map;

/**
 * Asks the installed matcher for the custom command of a service id.
 */
public class CustomCmdFactory {

	private static final CustomCmdFactory INSTANCE = new CustomCmdFactory();

	private ICustomCmdMatcher matcher;

	public static CustomCmdFactory getInstance() {
		return INSTANCE;
	}

	public void setMatcher(ICustomCmdMatcher matcher) {
		this.matcher = matcher;
	}

	public ICustomCmd create(String serviceId, Map<String, Object> args) throws Throwable {
		return matcher == null ? null : matcher.find(serviceId, args);
	}
}
