/*
 * Receives a captcha, a phone and an email, and its lifetime in seconds.
 */
package com.vellelia.scm.yigo.api.auth;

public interface TFACaptchaSendHandler {
	void sendCaptcha(final String phone, final String email, final String captcha, final int captchaAliveSeconds)
			throws Throwable;
}
