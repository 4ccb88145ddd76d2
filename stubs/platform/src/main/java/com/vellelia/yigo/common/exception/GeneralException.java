// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.exception;

public class GeneralException extends CoreException {

	private static final long serialVersionUID = 1L;

	public GeneralException(int code, String message) {
		super(code, message);
	}
}
