/*
 * Forwards a mobile process request to a node addressed by service name, as a form-urlencoded POST
 * through the load-balanced RestTemplateUtils. It throws the converted exception when the reply
 * reports failure; otherwise it parses the reply's data string as a ServiceProcessResponse. No
 * state is kept between calls.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.exchange.service.MobileServiceProcessExchange;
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
public class MobileServiceProcessExchangeImpl implements MobileServiceProcessExchange {
	
	@Autowired
	@Qualifier("cloudRestTemplateUtils")
	private RestTemplateUtils restTemplateUtils;

	@Override
	public ServiceProcessResponse process(String clientID, String tenant, String nodeName, String entry, String action, String name, String fileDatasJsonStr, String argumentsJsonStr)
			throws CommonException {
		// Each field is added under the receiving side's parameter name; both JSON strings are
		// sent as-is, under keys without the Str suffix.
		MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
		parameters.add("clientID", clientID);
		parameters.add("tenant", tenant);
		parameters.add("entry", entry);
		parameters.add("action", action);
		parameters.add("name", name);
		parameters.add("fileDatasJson", fileDatasJsonStr);
		parameters.add("argumentsJson", argumentsJsonStr);
		
		// The nodeName is placed as the host, and the load-balanced template resolves it to an
		// instance. The type reference preserves YigoResponse<String> for decoding.
		YigoResponse<String> resp = restTemplateUtils.post("http://" + nodeName + "/mobile/process", MediaType.APPLICATION_FORM_URLENCODED, null, parameters, new ParameterizedTypeReference<YigoResponse<String>>() {});
		// A failed reply is turned into the exception by ResponseUtils and thrown, so callers get
		// no partial result.
		if (!resp.isSuccess()) {
			throw ResponseUtils.convertResponseException(resp);
		}
		
		// Only reached on success; fastjson2 reads the data string into the result type.
		return JSON.parseObject(resp.getData(), ServiceProcessResponse.class);
	}

}
