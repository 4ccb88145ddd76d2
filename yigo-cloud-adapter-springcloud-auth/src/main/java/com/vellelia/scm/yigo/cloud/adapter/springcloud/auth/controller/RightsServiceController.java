/*
 * Exposes a dictionary rights lookup under /rights/getDict. It passes a user id, an item key and
 * role id text to AuthRightsService, then wraps either the String result or a CommonException's
 * code and message in a Response.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller;

import com.vellelia.scm.yigo.cloud.auth.service.AuthRightsService;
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
@RequestMapping(path="/rights")
public class RightsServiceController {

	@Autowired
	private AuthRightsService authRightsService;
	
	@PostMapping(path="/getDict", produces=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Response<String> getDictRights(@RequestParam(name="userID") Long userID, @RequestParam(name="itemKey") String itemKey, @RequestParam(name="roleIDs") String roleIDsStr) {
		try {
			return new Response<String>(authRightsService.getDictRights(userID, itemKey, roleIDsStr));
		} catch (CommonException e) {
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
}
