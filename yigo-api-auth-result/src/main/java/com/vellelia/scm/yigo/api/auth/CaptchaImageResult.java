/*
 * Serializable holder pairing a captcha token with an image string and an integer type; values are
 * set only by the constructors and read back through getters.
 */
package com.vellelia.scm.yigo.api.auth;

import java.io.Serializable;

public class CaptchaImageResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;

	private int type;

	private String image;

	public CaptchaImageResult(String token, String image) {
		// Defaults type to 0 when the caller does not give one.
		this(token, 0, image);
	}

	public CaptchaImageResult(String token, int type, String image) {
		this.token = token;
		this.type = type;
		this.image = image;
	}

	public String getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

}
