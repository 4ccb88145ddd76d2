// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.log;

import com.vellelia.yigo.struct.env.Env;

/**
 * Extends the runtime's own log interface, so a log service written against this one is also
 * accepted where the runtime installs its log service.
 */
public interface ILogSvr extends com.vellelia.yes.common.log.ILogSvr {

	String getFile();

	void info(Env env, String message) throws Throwable;

	void error(Env env, Throwable err) throws Throwable;
}
