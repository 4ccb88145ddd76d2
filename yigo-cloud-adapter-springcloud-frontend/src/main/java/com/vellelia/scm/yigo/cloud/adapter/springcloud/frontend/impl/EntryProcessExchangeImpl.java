/*
 * Posts a form-entry lookup to a node addressed by service name through the load-balanced
 * RestTemplateUtils. A successful reply's data string is parsed as JSON into a
 * ServiceProcessResponse, and a failed reply is thrown as an exception.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.exchange.service.EntryProcessExchange;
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
public class EntryProcessExchangeImpl implements EntryProcessExchange {
	
	/**
	 * The qualifier picks the wrapper around the load-balanced template, which is what lets
	 * nodeName be used as the URL host.
	 */
	@Autowired
	@Qualifier("cloudRestTemplateUtils")
	private RestTemplateUtils restTemplateUtils;

	@Override
	public ServiceProcessResponse getFormEntryInfo(String locale, String language, String clientID, String tenant, String nodeName,
			String entryInfoJsonStr) throws CommonException {
		// These keys become the form field names, so they must match the receiving parameter
		// names; the JSON argument goes out as entryInfoJson.
		MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
		parameters.add("locale", locale);
		parameters.add("language", language);
		parameters.add("clientID", clientID);
		parameters.add("tenant", tenant);
		parameters.add("entryInfoJson", entryInfoJsonStr);
		
		// The body is sent form-urlencoded, and the type reference keeps the generic
		// YigoResponse<String> type for decoding. A null nodeName becomes the host "null" through
		// string concatenation.
		YigoResponse<String> resp = restTemplateUtils.post("http://" + nodeName + "/service/getFormEntryInfo", MediaType.APPLICATION_FORM_URLENCODED, null, parameters, new ParameterizedTypeReference<YigoResponse<String>>() {});
		// Checking isSuccess before reading the data makes sure a failed call surfaces as the
		// converted exception rather than as a parse of its data.
		if (!resp.isSuccess()) {
			throw ResponseUtils.convertResponseException(resp);
		}
		
		// The data string itself holds JSON that fastjson2 maps onto ServiceProcessResponse.
		return JSON.parseObject(resp.getData(), ServiceProcessResponse.class);
	}

}
