/*
 * Integer codes that tell a general failure from an unavailable service.
 */
package com.vellelia.scm.eapp.exception;

public class ExceptionConstants {

	public static final int GENERAL = 0; // 普通异常
	public static final int SERVICE_UNAVAILABLE = 1; // 服务不可用异常
}
