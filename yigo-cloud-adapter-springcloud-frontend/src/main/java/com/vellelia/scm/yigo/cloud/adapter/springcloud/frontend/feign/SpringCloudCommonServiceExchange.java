/*
 * Feign client for the public key, login definition, logged-in user info and entry info endpoints
 * under /common on the service named by yigo.cloud.master-node-name. Only
 * CommonServiceExchangeImpl calls it.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign;

import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId separates this client from the other clients that target the same service name.
 */
@FeignClient(name = "${yigo.cloud.master-node-name}", contextId = "commonServiceExchange")
public interface SpringCloudCommonServiceExchange {

	@GetMapping(path = "/common/getPublicKey")
	public Response<String> getPublicKey();
	
	@PostMapping(path = "/common/getLoginDef")
	public Response<String> getLoginDef(@RequestParam(name = "locale") String locale, @RequestParam(name = "language") String language);
	
	@PostMapping(path = "/common/queryLoginUserInfo")
	public Response<String> queryLoginUserInfo(@RequestParam(name = "clientID") String clientID);
	
	/**
	 * The path argument travels as a request parameter, not as part of the URL path.
	 */
	@PostMapping(path = "/common/getEntryInfo")
	public Response<String> getEntryInfo(@RequestParam(name = "locale") String locale, @RequestParam(name = "language") String language, @RequestParam(name = "clientID") String clientID, @RequestParam(name = "path") String path);
}
