/*
 * Forwards a service request to a named node over HTTP and turns the reply into a
 * ServiceProcessResponse. The client ID, tenant, native-data flag and request JSON are posted as a
 * form. A failed YigoResponse is converted to an exception and thrown. A successful one carries a
 * JSON string whose isFile and response fields build the result.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.impl;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.exchange.service.ServiceProcessExchange;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import org.json.JSONObject;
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
	public ServiceProcessResponse process(String clientID, String tenant, String nodeName, boolean nativeYigoData, String requestJson) throws CommonException {
		MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<String, Object>();
		parameters.add("clientID", clientID);
		parameters.add("tenant", tenant);
		parameters.add("nativeYigoData", nativeYigoData);
		parameters.add("requestJson", requestJson);
		// Unlike the rights exchange, a CommonException from the post is not caught here and
		// reaches the caller.
		YigoResponse<String> resp = restTemplateUtils.post("http://" + nodeName + "/service/process", MediaType.APPLICATION_FORM_URLENCODED, null,
				parameters, new ParameterizedTypeReference<YigoResponse<String>>() {
				});
		if (!resp.isSuccess()) {
			// Failure is detected before resp.getData() is parsed, so an error reply never reaches
			// the JSONObject constructor.
			throw ResponseUtils.convertResponseException(resp);
		}
		// getBoolean and getString throw JSONException if isFile or response is missing or of the
		// wrong type.
		JSONObject respJson = new JSONObject(resp.getData());
		return new ServiceProcessResponse(respJson.getBoolean("isFile"), respJson.getString("response"));
	}
}
