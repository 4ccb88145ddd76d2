/*
 * Chooses an SLF4J logger for each log call from the call stack and caches one logger per class
 * name in a concurrent map. When the chosen frame is GeneralDBManager's sqlLog and debug is
 * enabled, the nearest outer frame from another class is put into the MDC as Class#method.
 * callLogger removes that key after the callback, even if the callback throws, so the key is
 * attached to that one message only.
 */
package com.vellelia.scm.yigo.boot.log;

import com.vellelia.yes.mid.connection.dbmanager.GeneralDBManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class LogUtils {
	
	public static String MDC_KEY_SQL_EXECUTOR = "SQL_EXECUTOR";
	
	private static final Logger defLog = LoggerFactory.getLogger(LogUtils.class);
	
	private static final Map<String, Logger> logs = new ConcurrentHashMap<>();
	
	private static String SQL_LOGGER_CLASS = GeneralDBManager.class.getName();
	
	private static String SQL_LOGGER_METHOD = "sqlLog";
	
	/**
	 * 通过调用栈获取log对象
	 * 
	 * @return Logger
	 */
	private static Logger getLogger(StackTraceElement[] stacks) {
		// Index 3 skips getStackTrace, callLogger (which takes the stack before entering getLogger)
		// and the LogSvrSlf4j method, leaving the class that called the log service.
		int index = 3;
		int stackLen = stacks.length;
		// A stack too shallow to reach the caller frame falls back to this class's own logger.
		if (stackLen <= index) {
			return defLog;
		}
		String loggerName = stacks[index].getClassName();
		Logger log = logs.get(loggerName);
		if (null == log) {
			synchronized (LogUtils.class) {
				log = LoggerFactory.getLogger(loggerName);
				logs.put(loggerName, log);
			}
		}
		// 打印的是SQL脚本，整理上一层的SQL调用方法追加到MDC中
		if (log.isDebugEnabled() && SQL_LOGGER_CLASS.equals(loggerName) && SQL_LOGGER_METHOD.equals(stacks[index].getMethodName())) {
			// Stops at the first frame from another class; if there is none, no MDC entry is set.
			for (int i = index + 1; i < stackLen; i++) {
				String className = stacks[i].getClassName();
				if (!SQL_LOGGER_CLASS.equals(className)) {
					MDC.put(MDC_KEY_SQL_EXECUTOR, className + "#" + stacks[i].getMethodName());
					break;
				}
			}
		}
		return log;
	}

	public static void callLogger(LogCallback callback) {
		Logger log = getLogger(Thread.currentThread().getStackTrace());
		try {
			callback.call(log);
		} finally {
			MDC.remove(MDC_KEY_SQL_EXECUTOR);
		}
	}
	
}
