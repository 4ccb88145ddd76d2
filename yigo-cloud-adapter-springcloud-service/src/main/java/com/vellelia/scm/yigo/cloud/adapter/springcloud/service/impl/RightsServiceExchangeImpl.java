/*
 * Sends a dictionary-rights query to a named service node over HTTP. It posts the user ID, item
 * key and role IDs as a form through the cloud RestTemplateUtils and returns the node's Response.
 * A CommonException comes back as an error Response rather than being thrown.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.impl;

import com.vellelia.scm.yigo.cloud.exchange.auth.RightsServiceExchange;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Component
public class RightsServiceExchangeImpl implements RightsServiceExchange {

	@Autowired
	@Qualifier("cloudRestTemplateUtils")
	private RestTemplateUtils restTemplateUtils;

	@Override
	public Response<String> getDictRights(String nodeName, Long userID, String itemKey, String roleIDsStr) {
		MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<String, Object>();
		parameters.add("userID", userID);
		parameters.add("itemKey", itemKey);
		parameters.add("roleIDs", roleIDsStr);
		try {
			return restTemplateUtils.post("http://" + nodeName + "/rights/getDict", MediaType.APPLICATION_FORM_URLENCODED, null,
					parameters, new ParameterizedTypeReference<Response<String>>() {
					});
		} catch (CommonException e) {
			// Callers must check the returned Response for failure, since errors are not thrown
			// here.
			return new Response<String>(e.getCode(), e.getMessage());
		}
	}
}
