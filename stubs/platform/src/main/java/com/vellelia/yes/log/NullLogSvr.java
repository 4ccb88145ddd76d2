// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.log;

import com.vellelia.yes.common.log.ILogSvr;

public class NullLogSvr implements ILogSvr {

	@Override
	public void info(String message) {
	}

	@Override
	public void debug(String message) {
	}

	@Override
	public void debug(String message, Throwable err) {
	}

	@Override
	public void error(String message, Throwable err) {
	}

	@Override
	public void warn(String message) {
	}
}
