package com.gitlab.summercattle.commons.exception;

/**
 * 带有返回内容的异常（stand-in：外部库 summercattle commons 的替代实现）
 */
public class CommonResponseException extends CommonException {

	private static final long serialVersionUID = 1L;

	private String response;

	public CommonResponseException(Integer code, String message, String response) {
		super(code, message);
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
