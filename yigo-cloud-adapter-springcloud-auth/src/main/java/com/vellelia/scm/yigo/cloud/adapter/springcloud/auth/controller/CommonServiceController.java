/*
 * Serves general data under /common by delegating each request to the injected CommonService and
 * wrapping the outcome in a Response. A CommonException becomes a Response holding its code and
 * message; other exceptions reach Spring unchanged. Only the user-info handler serializes its
 * result with fastjson2. The others pass the service's String through as is.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.exchange.auth.CommonService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path="/common")
public class CommonServiceController {

	@Autowired
	private CommonService commonService;
	
	/**
	 * The only handler here that takes no parameters, and the only one mapped to GET; the rest use
	 * POST.
	 */
	@GetMapping(path="/getPublicKey", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> getPublicKey() {
		try {
			return new Response<String>(commonService.getPublicKey());
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
	
	@PostMapping(path="/getLoginDef", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> getLoginDef(@RequestParam(value="locale", required=false) String locale, @RequestParam(value="language", required=false) String language) {
		try {
			return new Response<String>(commonService.getLoginDef(locale, language));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
	
	@PostMapping(path="/queryLoginUserInfo", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> queryLoginUserInfo(@RequestParam(value="clientID") String clientID) {
		try {
			// The service result is turned into JSON text with fastjson2 so that it fits the
			// String payload.
			return new Response<String>(JSON.toJSONString(commonService.queryLoginUserInfo(clientID)));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
	
	@PostMapping(path="/getEntryInfo", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> getEntryInfo(@RequestParam(value="locale", required=false) String locale,
							@RequestParam(value="language", required=false) String language,
							@RequestParam(value="clientID") String clientID,
							@RequestParam(value="path") String path) {
		try {
			return new Response<String>(commonService.getEntryInfo(locale, language, clientID, path));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
}
