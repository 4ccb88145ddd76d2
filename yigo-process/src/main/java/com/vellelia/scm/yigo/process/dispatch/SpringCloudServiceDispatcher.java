/*
 * Hands a service call to another node. It packs the request's client, host, locale and context
 * details, plus its parameter map, into one JSON object. That object and the node name fixed at
 * construction go to DispatcherUtils.doReply, which fills the response.
 */
package com.vellelia.scm.yigo.process.dispatch;

import com.vellelia.yes.tools.json.YesJSONUtil;
import com.vellelia.yigo.mid.server.IServiceRequest;
import com.vellelia.yigo.mid.server.IServiceResponse;
import com.vellelia.yigo.mid.server.dispatcher.IServiceDispatcher;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.mid.service.IServiceFilter;

import org.json.JSONObject;

public class SpringCloudServiceDispatcher implements IServiceDispatcher {
	private String nodeName;

	public SpringCloudServiceDispatcher(String nodeName){
		this.nodeName = nodeName;

	}

	@Override
	public void setUserData(String key, String value) {
	}

	@Override
	public void setFilter(IServiceFilter filter) {
	}

	@Override
	public void setCustomCmd(ICustomCmd serviceCmd) {
	}

	@Override
	public void processService(IServiceRequest req, IServiceResponse resp) throws Throwable {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("clientID", req.getClientID());
		jsonObj.put("mode", req.getMode());
		jsonObj.put("host", req.getHost());
		jsonObj.put("port", req.getPort());
		jsonObj.put("language", req.getLanguage());
		jsonObj.put("locale", req.getLocale());
		jsonObj.put("contextName", req.getContextName());
		// The parameter map is nested as its own JSON object under parameters rather than merged
		// into the top-level fields.
		JSONObject parametersJson = YesJSONUtil.toJSONObject(req.getParameterMap());
		jsonObj.put("parameters", parametersJson);
		DispatcherUtils.doReply(resp, nodeName, jsonObj.toString());
	}
}
