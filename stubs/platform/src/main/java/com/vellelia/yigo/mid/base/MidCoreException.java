// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.common.exception.CoreException;

public class MidCoreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public MidCoreException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static String formatMessage(Object env, int code, Object[] args) {
		StringBuilder sb = new StringBuilder("Error ").append(code);
		for (Object arg : args) {
			sb.append(' ').append(arg);
		}
		return sb.toString();
	}
}
