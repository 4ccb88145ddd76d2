// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.log;

public interface ILogSvr {

	void info(String message);

	void debug(String message);

	void debug(String message, Throwable err);

	void error(String message, Throwable err);

	void warn(String message);
}
