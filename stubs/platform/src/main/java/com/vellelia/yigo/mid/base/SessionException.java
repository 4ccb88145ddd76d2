// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.struct.env.Env;

public class SessionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public SessionException(String message) {
		this(1, message);
	}

	public SessionException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static String formatMessage(Env env, int code) {
		return "会话已经无效";
	}
}
