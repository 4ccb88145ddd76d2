// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.validate;

/**
 * A captcha: its code and the PNG image showing it.
 */
public class ValidateCodeInfo {

	private final String code;

	private final byte[] bytes;

	public ValidateCodeInfo(String code, byte[] bytes) {
		this.code = code;
		this.bytes = bytes;
	}

	public String getCode() {
		return code;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
