package com.gitlab.summercattle.commons.resp;

import java.io.Serializable;

/**
 * 请求响应（stand-in：外部库 summercattle commons 的替代实现）。
 * 成功时带数据，失败时带错误码和信息；可经 Jackson 与 fastjson 往返。
 */
public class Response<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success = true;

	private Integer errorCode;

	private String message;

	private T data;

	public Response() {
	}

	public Response(T data) {
		this.data = data;
	}

	public Response(Integer errorCode, String message) {
		this.success = false;
		this.errorCode = errorCode;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
