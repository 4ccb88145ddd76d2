/*
 * Chooses which node handles a service request or a form-entry request, then forwards the request
 * string unchanged to the matching exchange. Both methods parse the JSON once to read "formKey",
 * "tenant" and "application", and they derive the node name in the same order. First a default is
 * set, or a route is found from tenant and formKey. Then a non-blank "application" replaces that
 * node only when it equals the master node name or one of the configured business node names.
 */
package com.vellelia.scm.yigo.cloud.frontend.service;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.cloud.exchange.service.EntryProcessExchange;
import com.vellelia.scm.yigo.cloud.exchange.service.ServiceProcessExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.vellelia.scm.yigo.cloud.frontend.route.FrontendRouteProcess;
import com.vellelia.scm.yigo.exchange.service.ServiceProcess;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceProcessImpl implements ServiceProcess{
	
	@Autowired
	private ServiceProcessExchange serviceProcessExchange;
	@Autowired
	private EntryProcessExchange entryProcessExchange;
	@Autowired
	private CloudFrontendProperties cloudFrontendProperties;
	@Autowired
	private FrontendRouteProcess routeProcess;
	
	@Override
	public ServiceProcessResponse process(String clientID, boolean nativeYigoData, String requestJsonStr) throws CommonException {
		// The master node is the fallback and stays the target when the request has no non-blank
		// formKey and no recognised application.
		String nodeName = cloudFrontendProperties.getMasterNodeName();
		JSONObject requestJson = JSON.parseObject(requestJsonStr);
		if (requestJson.containsKey("formKey")) {
			String formKey = requestJson.getString("formKey");
			if (StringUtils.isNotBlank(formKey)) {
				// Tenant is read with getString, so it is null when the key is absent and is still
				// passed to the route lookup.
				nodeName = routeProcess.getRouteNodeNameByFormObject(requestJson.getString("tenant"), formKey);
			}
		}
		//获取应用编码，确定应用编码和节点名称是一致的
		String application = requestJson.getString("application");
		// An application value that matches no configured node is ignored. For example, with
		// business nodes [a, b] and application "c", nodeName keeps its formKey or master value.
		if(StringUtils.isNotBlank(application)){
			if(application.equals(cloudFrontendProperties.getMasterNodeName())){
				nodeName = application;
			}else if(cloudFrontendProperties.getBusinessNodeNames()!=null && cloudFrontendProperties.getBusinessNodeNames().stream().anyMatch(businessNodeName->application.equals(businessNodeName))){
				nodeName = application;
			}
		}
		// The original request string is forwarded rather than the parsed object.
		return serviceProcessExchange.process(clientID, requestJson.getString("tenant"), nodeName, nativeYigoData, requestJsonStr);
	}
	
	@Override
	public ServiceProcessResponse getFormEntryInfo(String locale, String language, String clientID, String entryInfoJsonStr) throws CommonException {
		JSONObject entryInfoJson = JSON.parseObject(entryInfoJsonStr);
		String formKey = entryInfoJson.getString("formKey");
		// Unlike process, there is no master default here: the route lookup runs even when formKey
		// is null or blank.
		String nodeName = routeProcess.getRouteNodeNameByFormObject(entryInfoJson.getString("tenant"), formKey);
		String application = entryInfoJson.getString("application");
		if(StringUtils.isNotBlank(application)){
			if(application.equals(cloudFrontendProperties.getMasterNodeName())){
				nodeName = application;
			}else if(cloudFrontendProperties.getBusinessNodeNames()!=null && cloudFrontendProperties.getBusinessNodeNames().stream().anyMatch(businessNodeName->application.equals(businessNodeName))){
				nodeName = application;
			}
		}
		return entryProcessExchange.getFormEntryInfo(locale, language, clientID, entryInfoJson.getString("tenant"), nodeName, entryInfoJsonStr);
	}
}
