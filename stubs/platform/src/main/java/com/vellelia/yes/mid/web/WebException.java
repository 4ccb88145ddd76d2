// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.web;

public class WebException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public WebException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static String formatMessage(WebException e, int code, Object[] args) {
		return code == 1 ? "没有入口'" + (args.length > 0 ? args[0] : "") + "'的权限" : "Error " + code;
	}
}
