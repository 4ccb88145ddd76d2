/*
 * Fetches the menu entry from the default node and sets the configured caption on its data object.
 * An empty reply is replaced by a skeleton holding an entry with an empty children array and style
 * 2, so the caption always has a data object to go into.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.cloud.yigo.frontend.configure.YigoFrontendProperties;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.comm.CommUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

@ServiceInterceptorInfo(serviceIds = { "WebMetaService/GetEntry"})
public class GetEntryInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		YigoFrontendProperties frontendProperties = SpringContext.getBean(YigoFrontendProperties.class);

		org.json.JSONObject jsonData = null;
		String jsonStr = CommUtils.getDataProcessHandler().process(CommUtils.getDefaultNodeName(), requestJson.toString());
		if (StringUtils.isNotEmpty(jsonStr)) {
			jsonData = new org.json.JSONObject(jsonStr);
		}
		if (null == jsonData) {
			// 没有数据，构造一个
			org.json.JSONObject entryJson = new org.json.JSONObject();
			entryJson.put("children", new JSONArray());
			entryJson.put("style", 2);

			org.json.JSONObject dataJson = new org.json.JSONObject();
			dataJson.put("entry", entryJson);

			jsonData = new org.json.JSONObject();
			jsonData.put("data", dataJson);
			jsonData.put("type", "JSONObject");
		}
		// A non-empty reply that has no data object makes getJSONObject throw a JSONException.
		jsonData.getJSONObject("data").put("caption", frontendProperties.getCaption());

		return jsonData.toString();
	}

}
