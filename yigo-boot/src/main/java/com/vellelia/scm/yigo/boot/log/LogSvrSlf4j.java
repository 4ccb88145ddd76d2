/*
 * Implements the platform's log service by routing each call through LogUtils.callLogger, which
 * picks an SLF4J logger named after the calling class. The Env variants prefix the message with
 * the operator's user ID.
 */
package com.vellelia.scm.yigo.boot.log;

import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.yigo.log.ILogSvr;
import com.vellelia.yigo.struct.env.Env;

import org.slf4j.Logger;

/**
 * 底层日志输出，交由Slf4j框架处理。
 */
public class LogSvrSlf4j implements ILogSvr {

	@Override
	public String getFile() {
		throw new CommonRuntimeException("不支持getFile方法");
	}

	@Override
	public void info(String message) {
		LogUtils.callLogger(logger -> logger.info(message));
	}

	@Override
	public void debug(String message) {
		LogUtils.callLogger(logger -> logger.debug(message));
	}

	@Override
	public void debug(String message, Throwable err) {
		LogUtils.callLogger(logger -> logger.debug(message, err));
	}

	@Override
	public void error(String message, Throwable err) {
		LogUtils.callLogger(logger -> logger.error(message, err));
	}

	@Override
	public void warn(String message) {
		LogUtils.callLogger(logger -> logger.warn(message));
	}

	@Override
	public void info(Env env, String message) throws Throwable {
		// This extra frame of this class sits at the stack depth LogUtils reads, so Env messages
		// are logged under this class's name.
		this.info(this.getEnvInfo(env) + " " + message);
	}

	@Override
	public void error(Env env, Throwable err) throws Throwable {
		this.error(this.getEnvInfo(env), err);
	}

	private String getEnvInfo(Env env) {
		return "OperatorID=" + env.getUserID();
	}

}
