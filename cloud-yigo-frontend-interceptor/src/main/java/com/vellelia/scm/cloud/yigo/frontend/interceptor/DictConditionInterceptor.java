/*
 * Rewrites the condition of export and form-load requests, then forwards them to the same node.
 * Each condition parameter of type 206 or 242 has its value reduced to a string of oids, loses its
 * itemKey, and becomes type 202. Other parameters are left as they are. A request without
 * condParas is forwarded with its condition untouched.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.yigo.comm.CommUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

@ServiceInterceptorInfo(serviceIds = { "ExportFile/*", "LoadFormData" }, ignoreServiceIds = "ExportFile/ExportDict")
public class DictConditionInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		String strCondition = requestJson.getString("condition");
		// A missing or blank condition is parsed as an empty object, which has no condParas.
		org.json.JSONObject jsonObj = new org.json.JSONObject(StringUtils.defaultIfBlank(strCondition, "{}"));
		if(jsonObj.has("condParas")) {
			JSONArray condParas = jsonObj.getJSONArray("condParas");
			for(int i=0; i<condParas.length(); i++) {
				org.json.JSONObject condPara = condParas.getJSONObject(i);
				int controlType = condPara.getInt("type");
				if(controlType==206 || controlType==242) {
					Object valueObj=condPara.get("value");
					StringBuffer valueSb = new StringBuffer();
					// An array becomes comma-joined oids, so [{oid:5},{oid:7}] gives "5,7". An
					// element with a null oid still adds its comma, so [{oid:5},{oid:null}] gives
					// "5,".
					if(valueObj instanceof JSONArray) {
						JSONArray valueArrayJson=(JSONArray)valueObj;
						for(int t=0; t<valueArrayJson.length(); t++) {
							if(t>0) {
								valueSb.append(",");
							}
							
							org.json.JSONObject valueJson = valueArrayJson.getJSONObject(t);
							if(!valueJson.isNull("oid")) {
								valueSb.append(valueJson.get("oid").toString());
							}
						}
					} else if(valueObj instanceof org.json.JSONObject) {
						org.json.JSONObject valueJson = (org.json.JSONObject)valueObj;
						if(!valueJson.isNull("oid")) {
							valueSb.append(valueJson.get("oid").toString());
						}
					} else if(valueObj instanceof String) {
						valueSb.append(valueObj.toString());
					} else {
						// Numbers and every other value type abort the whole request.
						throw new CommonException("字典值类型'" + valueObj.getClass().getTypeName() + "'不支持");
					}
					
					condPara.remove("value");
					condPara.remove("itemKey");
					condPara.put("type", 202);
					condPara.put("value", valueSb.toString());
				}
			}			
			// The parameters were edited in place inside jsonObj, so its serialised form carries
			// every rewrite.
			requestJson.put("condition", jsonObj.toString());
		}

		return CommUtils.getDataProcessHandler().process(nodeName, requestJson.toString());
	}

}
