/*
 * Sends a service request, given as a JSON string, to a named node's /service/process endpoint and
 * turns the reply into a ServiceProcessResponse. The node wraps its result in a YigoResponse whose
 * data is itself JSON text. The method therefore checks success first and then parses that text
 * with fastjson2.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.exchange.service.ServiceProcessExchange;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Component
public class ServiceProcessExchangeImpl implements ServiceProcessExchange {
	@Autowired
	@Qualifier("cloudRestTemplateUtils")
	private RestTemplateUtils restTemplateUtils;

	@Override
	public ServiceProcessResponse process(String clientID, String tenant, String nodeName,boolean nativeYigoData,String requestJsonStr)
			throws CommonException {
		MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
		parameters.add("clientID", clientID);
		parameters.add("tenant", tenant);
		// The boolean is added as an Object and goes into the urlencoded body in its text form.
		parameters.add("nativeYigoData", nativeYigoData);
		parameters.add("requestJson", requestJsonStr);
		// Unlike the object-existence calls, this method does not catch a CommonException from the
		// post; it reaches the caller through the throws clause.
		YigoResponse<String> resp = restTemplateUtils.post("http://" + nodeName + "/service/process",MediaType.APPLICATION_FORM_URLENCODED,
				null, parameters, new ParameterizedTypeReference<YigoResponse<String>>() {
				});
		// ResponseUtils turns a failed reply into an exception, so callers get a parsed result or
		// an exception rather than a failed response object.
		if (!resp.isSuccess()) {
	    	throw ResponseUtils.convertResponseException(resp);
	    }
		// The data string is parsed as JSON into a ServiceProcessResponse.
		return JSON.parseObject(resp.getData(), ServiceProcessResponse.class);
	}

}
