/*
 * Exposes GET /commEncrypt, which reports as JSON whether AES encryption is switched on.
 */
package com.vellelia.scm.yigo.frontend.controller;

import com.gitlab.summercattle.commons.resp.Response;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FrontendCoreController {
	/**
	 * Read straight from the property with false as the default, matching the condition that
	 * controls the AES filter.
	 */
	@Value(value = "${yigo.frontend.aes.enabled:false}")
	private boolean aesEnabled;

	@GetMapping(path = "/commEncrypt", produces = "application/json")
	@ResponseBody
	public Response<Boolean> commEncrypt(HttpServletRequest req) {
		return new Response<>(aesEnabled);
	}
}
