package com.gitlab.summercattle.commons.exception;

/**
 * 通用运行时异常（stand-in：外部库 summercattle commons 的替代实现）
 */
public class CommonRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 未指定错误码的异常为 -1
	 */
	private Integer code = -1;

	public CommonRuntimeException(String message) {
		super(message);
	}

	public CommonRuntimeException(Integer code, String message) {
		super(message);
		this.code = code == null ? -1 : code;
	}

	public CommonRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public Integer getCode() {
		return code;
	}
}
