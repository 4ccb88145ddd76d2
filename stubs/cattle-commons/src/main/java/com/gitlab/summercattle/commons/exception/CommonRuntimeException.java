package com.gitlab.summercattle.commons.exception;

/**
 * 通用运行时异常（stand-in：外部库 summercattle commons 的替代实现）
 */
public class CommonRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CommonRuntimeException(String message) {
		super(message);
	}

	public CommonRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
