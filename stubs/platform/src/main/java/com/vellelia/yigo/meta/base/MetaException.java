// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.base;

public class MetaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public MetaException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
