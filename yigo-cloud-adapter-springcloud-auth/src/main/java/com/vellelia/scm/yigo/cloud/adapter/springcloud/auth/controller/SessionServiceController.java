/*
 * Answers session checks under /session/vaildSession by asking the injected SessionService about
 * the given clientID and wrapping its Boolean answer in a Response.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller;

import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path="/session")
public class SessionServiceController {

	@Autowired
	private SessionService sessionService;
	
	/**
	 * clientID is required, so a request without it is rejected by Spring before the service runs.
	 */
	@PostMapping(path="/vaildSession", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<Boolean> vaildSession(@RequestParam(value="clientID") String clientID) {
		try {
			return new Response<Boolean>(sessionService.vaildSession(clientID));
		} catch (CommonException e) {
			// A CommonException becomes a Response with its code and message instead of a Boolean
			// value.
			return new Response<Boolean>(e.getCode(), e.getMessage());
		}
	}
}
