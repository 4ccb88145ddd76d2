// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.log.log4j;

import com.vellelia.yes.common.log.ILogSvr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogSvrImpl implements ILogSvr {

	private static final Logger logger = LoggerFactory.getLogger("yigo");

	@Override
	public void info(String message) {
		logger.info(message);
	}

	@Override
	public void debug(String message) {
		logger.debug(message);
	}

	@Override
	public void debug(String message, Throwable err) {
		logger.debug(message, err);
	}

	@Override
	public void error(String message, Throwable err) {
		logger.error(message, err);
	}

	@Override
	public void warn(String message) {
		logger.warn(message);
	}
}
