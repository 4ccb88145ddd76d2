/*
 * Answers GET on the root path with the plain text ok, and the security chain leaves this path
 * public.
 */
package com.vellelia.scm.yigo.auth.controller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DefaultController {

	@GetMapping("/")
	public String defaultEntry() {
		return "ok";
	}
}
