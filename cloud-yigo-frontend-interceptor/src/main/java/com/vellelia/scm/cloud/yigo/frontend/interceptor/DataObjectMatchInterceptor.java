/*
 * Forwards data-object and dictionary requests to the node that owns the object. The object key is
 * mapped to a node by NodeMatchUtils, and the nodeName argument is not used.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.yigo.comm.CommUtils;
import com.vellelia.scm.yigo.comm.NodeMatchUtils;

import org.apache.commons.lang3.StringUtils;

@ServiceInterceptorInfo(serviceIds = { "WebMetaService/GetDataObject", "WebMetaService/GetDisplayColumns",
		"DictService/GetQueryData", "WebDictService/GetDictChildren", "WebDictService/GetItem",
		"DictService/GetParentPath" })
public class DataObjectMatchInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		String itemKey = null;
		// itemKey wins whenever it is present, even if it is blank; key is read only when itemKey
		// is absent.
		if (requestJson.containsKey("itemKey")) {
			itemKey = requestJson.getString("itemKey");
		} else if (requestJson.containsKey("key")) {
			itemKey = requestJson.getString("key");
		}

		// A missing or blank key fails before any node lookup.
		if (StringUtils.isBlank(itemKey)) {
			throw new CommonException("Yigo的对象键值为空");
		}

		String targetNodeName = NodeMatchUtils.getDataObjectNode(itemKey);
		return CommUtils.getDataProcessHandler().process(targetNodeName, requestJson.toString());
	}

}
