package com.gitlab.summercattle.commons.exception;

/**
 * 通用异常（stand-in：外部库 summercattle commons 的替代实现，只含本项目调用的成员）
 */
public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 未指定错误码的异常为 -1
	 */
	private Integer code = -1;

	public CommonException(String message) {
		super(message);
	}

	public CommonException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommonException(Integer code, String message) {
		super(message);
		this.code = code == null ? -1 : code;
	}

	public Integer getCode() {
		return code;
	}
}
