/*
 * Feign client for the single SSO login endpoint on the service named by
 * yigo.cloud.master-node-name.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign;

import com.vellelia.scm.yigo.api.response.YigoResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "${yigo.cloud.master-node-name}", contextId = "ssoAuthServiceExchange")
public interface SpringCloudSSOAuthServiceExchange {

	/**
	 * Mirrors login but sends userUseType and user instead of loginInfo and paras, and returns a
	 * YigoResponse carrying the error details.
	 */
	@PostMapping(path = "/ssoAuth/ssoLogin")
	public YigoResponse<String> ssoLogin(@RequestParam(name = "clientIP") String clientIP, @RequestParam(name = "locale") String locale, @RequestParam(name = "language") String language, @RequestParam(name = "clientID") String clientID, @RequestParam(name = "mobile") boolean mobile, @RequestParam(name = "userUseType") String userUseType, @RequestParam(name = "user") String user);
	
}
