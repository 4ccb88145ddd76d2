/*
 * Serializable envelope for a service result: a success flag, an optional error code, message and
 * stack trace, and a payload of any type. The constructors build a success or a general failure,
 * and the setters allow other combinations.
 */
package com.vellelia.scm.eapp;

import com.vellelia.scm.eapp.exception.ExceptionConstants;

import java.io.Serializable;

/**
 * 请求响应：成功时带数据，失败时带错误信息和异常堆栈。
 * 
 */
public class Response<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success = true;

	/**
	 * An Integer, so a successful response can leave the code null; the failure constructor sets
	 * GENERAL.
	 */
	private Integer errorCode;

	private String message;

	private String stackTrace;

	/**
	 * Java serialization of a Response also serializes data, so a non-serializable payload fails
	 * at that point.
	 */
	private T data;

	public Response() {
	}

	public Response(T data) {
		this.data = data;
	}

	public Response(String message, String stackTrace) {
		this.success = false;
		this.errorCode = ExceptionConstants.GENERAL;
		this.message = message;
		this.stackTrace = stackTrace;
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

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
