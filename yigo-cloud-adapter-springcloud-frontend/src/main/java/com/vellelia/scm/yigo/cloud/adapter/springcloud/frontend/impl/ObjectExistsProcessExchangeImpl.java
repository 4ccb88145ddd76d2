/*
 * Asks a remote node whether a form object or a data object exists for a given tenant and key, by
 * posting a form to that node over HTTP. Both methods build the same two-field form and differ
 * only in the endpoint path. Each turns a CommonException from the shared RestTemplateUtils into a
 * failed Response instead of throwing it.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.vellelia.scm.yigo.cloud.exchange.service.ObjectExistsProcessExchange;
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
public class ObjectExistsProcessExchangeImpl implements ObjectExistsProcessExchange {
	@Autowired
	@Qualifier("cloudRestTemplateUtils")
	private RestTemplateUtils restTemplateUtils;

	@Override
	public Response<Boolean> hasFormObject(String tenant, String nodeName, String key) {
		// The map is sent as form-urlencoded, so tenant and key travel as ordinary form fields in
		// the request body.
		MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
		parameters.add("tenant", tenant);
		parameters.add("key", key);
		try {
			return restTemplateUtils.post("http://" + nodeName + "/objectExists/hasFormObject", MediaType.APPLICATION_FORM_URLENCODED,
					null, parameters, new ParameterizedTypeReference<Response<Boolean>>() {
					});
		} catch (CommonException e) {
			// A CommonException comes back as a Response carrying its code and message, so callers
			// check the response rather than catch. Other exception types still propagate.
			return new Response<>(e.getCode(), e.getMessage());
		}
	}

	@Override
	public Response<Boolean> hasDataObject(String tenant, String nodeName, String key) {
		MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
		parameters.add("tenant", tenant);
		parameters.add("key", key);
		try {
			return restTemplateUtils.post("http://" + nodeName + "/objectExists/hasDataObject", MediaType.APPLICATION_FORM_URLENCODED,
					null, parameters, new ParameterizedTypeReference<Response<Boolean>>() {
					});
		} catch (CommonException e) {
			// Same conversion as in hasFormObject.
			return new Response<>(e.getCode(), e.getMessage());
		}
	}

}
