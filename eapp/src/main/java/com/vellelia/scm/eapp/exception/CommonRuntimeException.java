/*
 * Unchecked counterpart of CommonException, with the same code rule and its own wrap helper.
 */
package com.vellelia.scm.eapp.exception;

/**
 * 通用运行时异常，带有错误码；未指定错误码时为普通异常。
 * 
 */
public class CommonRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int code = ExceptionConstants.GENERAL;

	public CommonRuntimeException(String errDesc) {
		super(errDesc);
	}

	public CommonRuntimeException(String errDesc, Throwable cause) {
		super(errDesc, cause);
	}

	public CommonRuntimeException(Integer errcode, String errDesc) {
		super(errDesc);
		// A null code keeps GENERAL rather than failing on unboxing.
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
	 * 包装异常：已是 CommonRuntimeException 的原样返回
	 * @param e
	 * @return
	 */
	public static CommonRuntimeException wrap(Throwable e) {
		if (e instanceof CommonRuntimeException) {
			return (CommonRuntimeException) e;
		}
		// A CommonException passed here is wrapped too, and the result carries GENERAL rather than
		// its code. CommonException.wrap returns that cause again.
		return new CommonRuntimeException(e.getMessage(), e);
	}
}
