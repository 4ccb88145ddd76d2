package com.vellelia.scm.yigo.auth.controller;

import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/session")
public class SessionController {
	@Autowired
	private SessionService sessionService;

	@GetMapping(path = "/vaild", produces = "application/json")
	@ResponseBody
	public Response<Boolean> vaildSession(@RequestParam("clientID") String clientID) {
		try {
			return new Response<Boolean>(sessionService.vaildSession(clientID));
		} catch (CommonException e) {
			// A CommonException becomes a response that carries its code and message, so the
			// caller gets the failure in the body rather than as an HTTP error.
			return new Response<Boolean>(e.getCode(), e.getMessage());
		}
	}
}
