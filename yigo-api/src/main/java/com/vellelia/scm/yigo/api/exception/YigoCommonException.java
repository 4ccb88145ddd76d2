/*
 * An exception that carries two codes, one general code for the category and one specific code for
 * the cause.
 */
package com.vellelia.scm.yigo.api.exception;

import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * yigo exception
 */
public class YigoCommonException extends CommonException {

	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public YigoCommonException(int exceptionCode, String message) {
		// The parent code is always YIGO_EXCEPTION (101), whatever the argument. The caller's
		// value is kept separately in exceptionCode.
		super(YigoConstants.YIGO_EXCEPTION, message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return this.exceptionCode;
	}
}
