/*
 * Feign client that asks the service named by yigo.cloud.master-node-name whether a client session
 * is valid.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign;

import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "${yigo.cloud.master-node-name}", contextId = "sessionServiceExchange")
public interface SpringCloudSessionServiceExchange {
	
	/**
	 * The path string must match the receiving mapping character for character.
	 */
	@PostMapping("/session/vaildSession")
	public Response<Boolean> vaildSession(@RequestParam(name = "clientID") String clientID);
}
