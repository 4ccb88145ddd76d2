/*
 * Normalizes dictionary conditions in export and form-load requests (ExportFile/ExportDict
 * excluded) and routes them to the node that owns the form. It parses the "condition" string and
 * rewrites each parameter of type 206 or 242 into a type 202 parameter whose value is a
 * comma-joined oid string. It then writes the edited condition back, picks the node from the
 * tenant and "formKey", and forwards the request.
 */
package com.vellelia.scm.yigo.cloud.frontend.interceptor;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.cloud.exchange.service.ServiceProcessExchange;
import com.vellelia.scm.yigo.cloud.frontend.route.FrontendRouteProcess;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

@FrontendServiceInterceptorInfo(serviceIds = { "ExportFile/*", "LoadFormData" }, ignoreServiceIds = "ExportFile/ExportDict")
public class DictConditionInterceptor implements ServiceInterceptor {

	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		// 将类型为206、242的条件参数转换成类型202，值为逗号分隔的oid字符串
		String strCondition = requestJson.getString("condition");
		// A request without "condition" is routed unchanged.
		JSONObject jsonObj = JSON.parseObject(strCondition);
		if (jsonObj != null && jsonObj.containsKey("condParas")) {
			JSONArray condParas = jsonObj.getJSONArray("condParas");
			for (int i = 0; i < condParas.size(); i++) {
				JSONObject condPara = condParas.getJSONObject(i);
				int controlType = condPara.getIntValue("type");
				// Example: value [{"oid":"5"},{"oid":"9"}] becomes "5,9"; a single object
				// {"oid":"5"} becomes "5"; a plain string is kept as given.
				if (controlType == 206 || controlType == 242) {
					Object valueObj = condPara.get("value");
					StringBuffer valueSb = new StringBuffer();
					if (valueObj instanceof JSONArray) {
						JSONArray valueArrayJson = (JSONArray) valueObj;
						for (int t = 0; t < valueArrayJson.size(); t++) {
							// The separator goes only between items, so an empty array yields an
							// empty string value.
							if (t > 0) {
								valueSb.append(",");
							}
							JSONObject valueJson = valueArrayJson.getJSONObject(t);
							valueSb.append(valueJson.getString("oid"));
						}
					} else if (valueObj instanceof JSONObject) {
						JSONObject valueJson = (JSONObject) valueObj;
						valueSb.append(valueJson.getString("oid"));
					} else if (valueObj instanceof String) {
						valueSb.append(valueObj.toString());
					} else {
						throw new CommonException("字典值类型'" + valueObj.getClass().getTypeName() + "'不支持");
					}
					// The dictionary itemKey is dropped and the type becomes 202, leaving a
					// parameter whose value is only the oid string.
					condPara.remove("value");
					condPara.remove("itemKey");
					condPara.put("type", 202);
					condPara.put("value", valueSb.toString());
				}
			}
			// The converted condition replaces the original string, so the forwarded body carries
			// the rewritten parameters; without "condParas" the condition is left as sent.
			requestJson.put("condition", jsonObj.toString());
		}

		FrontendRouteProcess routeProcess = SpringContext
				.getBean(FrontendRouteProcess.class);
		String formKey = requestJson.getString("formKey");
		String tenant = requestJson.getString("tenant");
		// Node choice depends only on tenant and formKey, not on the condition content.
		String nodeName = routeProcess.getRouteNodeNameByFormObject(tenant, formKey);

		ServiceProcessExchange serviceProcessExchange = SpringContext
				.getBean(ServiceProcessExchange.class);
		return serviceProcessExchange.process(clientID, tenant, nodeName, false, requestJson.toString());
	}

}
