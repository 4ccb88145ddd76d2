/*
 * Sends a form or data-object version request to the node that owns the key given in the request.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.yigo.comm.CommUtils;
import com.vellelia.scm.yigo.comm.NodeMatchUtils;

@ServiceInterceptorInfo(serviceIds = { "WebMetaService/GetDataObjectVersion", "WebMetaService/GetFormVersion" })
public class VersionInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		String lNodeName = null;
		// The data-object key is checked first, so it decides the node when both keys are present.
		if(requestJson.containsKey("dataObjectKey")) {
			lNodeName = NodeMatchUtils.getDataObjectNode(requestJson.getString("dataObjectKey"));
		} else if(requestJson.containsKey("formKey")) {
			lNodeName = NodeMatchUtils.getFormNode(requestJson.getString("formKey"));
		} else {
			// A request with neither key is rejected before any node is called.
			throw new CommonException("获得对象版本请求报文有异常");
		}
		return CommUtils.getDataProcessHandler().process(lNodeName, requestJson.toString());
	}
}
