// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.base;

public class SessionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SessionException(String message) {
		super(message);
	}
}
