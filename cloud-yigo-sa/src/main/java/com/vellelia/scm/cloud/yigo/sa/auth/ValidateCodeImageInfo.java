/*
 * Holds a validation code and its image bytes in final fields; the array is stored and returned as
 * given, not copied.
 */
package com.vellelia.scm.cloud.yigo.sa.auth;

/**
 * 验证码图片：验证码及其图片
 */
public class ValidateCodeImageInfo {

	private final String code;

	private final byte[] image;

	public ValidateCodeImageInfo(String code, byte[] image) {
		this.code = code;
		this.image = image;
	}

	public String getCode() {
		return code;
	}

	public byte[] getImage() {
		return image;
	}
}
