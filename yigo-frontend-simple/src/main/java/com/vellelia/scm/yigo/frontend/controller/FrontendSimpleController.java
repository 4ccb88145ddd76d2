/*
 * Answers /serviceInfo with JSON holding the base URL clients should call, whether the
 * app-distribution part is enabled, and the environment type.
 */
package com.vellelia.scm.yigo.frontend.controller;

import com.vellelia.scm.yigo.frontend.configure.FrontendSimpleAppProperties;
import com.vellelia.scm.yigo.frontend.configure.FrontendSimpleProperties;
import com.gitlab.summercattle.commons.resp.Response;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FrontendSimpleController {
	@Autowired
    private FrontendSimpleProperties frontendProperties;
	
	/**
	 * When no such bean exists, app is reported as false.
	 */
	@Autowired(required = false)
	private FrontendSimpleAppProperties frontendAppProperties;
	
	@GetMapping(path = "/serviceInfo", produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Map<String, Object>> serviceInfo(HttpServletRequest request) {
		String url;
		if (StringUtils.isNotBlank(frontendProperties.getBackendUrl())) {
			if (frontendProperties.getBackendUrl().endsWith("/")) {
				url = frontendProperties.getBackendUrl().substring(0, frontendProperties.getBackendUrl().length() - 1);
			} else {
				url = frontendProperties.getBackendUrl();
			}
		} else {
			// Otherwise Origin, then Referer, then the request URL is used, with only one trailing
			// slash removed; unlike the QR code address, no path is cut off, so a Referer keeps
			// its full page path.
			url = request.getHeader("Origin");
			if (StringUtils.isBlank(url)) {
				url = request.getHeader("Referer");
			}
			if (StringUtils.isBlank(url)) {
				url = request.getRequestURL().toString();
			}
			if (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
		}
		Map<String, Object> map = new HashMap<>();
		map.put("url", url);
		map.put("app", (frontendAppProperties != null ? frontendAppProperties.isEnabled() : false));
		map.put("env", frontendProperties.getEnvType());
		
		return new Response<>(map);
	}
}
