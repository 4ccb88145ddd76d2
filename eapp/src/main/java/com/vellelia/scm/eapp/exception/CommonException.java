/*
 * Checked exception with an int code that stays GENERAL unless a non-null code is given, plus a
 * helper that turns any Throwable into one.
 */
package com.vellelia.scm.eapp.exception;

/**
 * 通用异常，带有错误码；未指定错误码时为普通异常。
 * 
 */
public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code = ExceptionConstants.GENERAL;

	public CommonException(String errDesc) {
		super(errDesc);
	}

	public CommonException(String errDesc, Throwable cause) {
		super(errDesc, cause);
	}

	public CommonException(Integer errcode, String errDesc) {
		super(errDesc);
		// A null code keeps the default instead of failing on unboxing.
		if (errcode != null) {
			this.code = errcode;
		}
	}

	/**
	 * 获取错误码
	 * @return
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 包装异常：已是 CommonException 的原样返回
	 * @param e
	 * @return
	 */
	public static CommonException wrap(Throwable e) {
		if (e instanceof CommonException) {
			return (CommonException) e;
		}
		// A CommonException carried inside a CommonRuntimeException is unwrapped, so its own code
		// and message come back.
		if (e instanceof CommonRuntimeException && e.getCause() instanceof CommonException) {
			return (CommonException) e.getCause();
		}
		// Any other throwable gets code GENERAL, its message and itself as cause; e must not be
		// null.
		return new CommonException(e.getMessage(), e);
	}
}
