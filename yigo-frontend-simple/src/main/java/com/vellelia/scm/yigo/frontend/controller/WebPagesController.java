/*
 * Serves the login and main pages by returning a view name taken from the injected properties.
 * Each page is reachable by a fixed path and by a path built from a yigo.frontend property, and
 * "/" maps to the main page.
 */
package com.vellelia.scm.yigo.frontend.controller;

import com.vellelia.scm.yigo.frontend.configure.FrontendSimpleProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class WebPagesController {
	@Autowired
	private FrontendSimpleProperties frontendProperties;

	@GetMapping({ "/login.page", "/${yigo.frontend.loginPage}" })
	public String loginPageHtml() {
		return frontendProperties.getLoginPageHtml();
	}

	@GetMapping({ "/", "/main.page", "/${yigo.frontend.mainPage}" })
	public String mainPageHtml() {
		return frontendProperties.getMainPageHtml();
	}
}
