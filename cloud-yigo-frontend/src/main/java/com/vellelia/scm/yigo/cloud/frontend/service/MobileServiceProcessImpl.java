/*
 * Picks the node for a mobile service request from the request's own arguments, then passes the
 * call on to that node.
 */
package com.vellelia.scm.yigo.cloud.frontend.service;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.cloud.exchange.service.MobileServiceProcessExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.vellelia.scm.yigo.exchange.service.MobileServiceProcess;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MobileServiceProcessImpl implements MobileServiceProcess {
	
	@Autowired
	private CloudFrontendProperties cloudFrontendProperties;
	@Autowired
	private MobileServiceProcessExchange mobileServiceProcessExchange;

	@Override
	public ServiceProcessResponse process(String clientID, String entry, String action, String name, String fileDatasJsonStr, String argumentsJsonStr) throws CommonException {
		// The master is the default, replaced only when the application field names a configured
		// node.
		String nodeName = cloudFrontendProperties.getMasterNodeName();
		// argumentsJsonStr must be JSON; without an "application" field the master is used.
		JSONObject requestJson = JSON.parseObject(argumentsJsonStr);
		String application = StringUtils.defaultString(requestJson.getString("application"));
		// An application naming no configured node also falls back to the master rather than
		// failing. For example, "x" with business nodes ["a","b"] goes to the master.
		if (application.equals(cloudFrontendProperties.getMasterNodeName())) {
			nodeName = application;
		} else if (cloudFrontendProperties.getBusinessNodeNames() != null && cloudFrontendProperties.getBusinessNodeNames().stream().anyMatch(p -> application.equals(p))) {
			nodeName = application;
		}
		
		// The tenant is read from the same parsed arguments and is null when absent; the raw
		// argument string is still forwarded as received.
		return mobileServiceProcessExchange.process(clientID, requestJson.getString("tenant"), nodeName, entry, action, name, fileDatasJsonStr, argumentsJsonStr);
	}

}
