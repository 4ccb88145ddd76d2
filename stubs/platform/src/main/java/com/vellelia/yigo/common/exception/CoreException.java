// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.exception;

public class CoreException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public CoreException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
