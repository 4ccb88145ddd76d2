/*
 * Extends the library Response with an exceptionCode, so the specific code of a
 * YigoCommonException can travel with the error code and message.
 */
package com.vellelia.scm.yigo.api.response;

import com.gitlab.summercattle.commons.resp.Response;

public class YigoResponse<T> extends Response<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 unless the three-argument constructor sets it, so data responses and plain error
	 * responses report -1.
	 */
	private int exceptionCode = -1;

	public YigoResponse(Integer errorCode, String message) {
		super(errorCode, message);
	}

	public YigoResponse(Integer errorCode, int exceptionCode, String message) {
		this(errorCode, message);
		this.exceptionCode = exceptionCode;
	}

	public YigoResponse() {
		super();
	}

	public YigoResponse(T data) {
		super(data);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
