// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.service;

import com.vellelia.yigo.struct.env.Env;

public class ServiceSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ServiceSecurityException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static String formatMessage(Env env, int code, Object[] args) {
		return code == 2 ? "没有操作该数据的权限" : "Error " + code;
	}
}
