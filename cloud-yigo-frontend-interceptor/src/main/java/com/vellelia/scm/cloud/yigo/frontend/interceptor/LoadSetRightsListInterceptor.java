/*
 * Builds the rights-setting list from the default node when the database is shared, or from every
 * node otherwise. The request is tagged with shareDatabase, then sent to the nodes in parallel.
 * Replies are merged in list order by concatenating their entry, dict and form arrays, and each
 * contributing node's name is added to data.nodeNames. Empty replies and error code 1 are skipped,
 * other failures abort with the node named, and no data at all raises a CommonException.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.cloud.yigo.frontend.configure.YigoFrontendProperties;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.comm.CommUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

@ServiceInterceptorInfo(serviceIds = { "SetRightsService/LoadSetRightsList" })
public class LoadSetRightsListInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		YigoFrontendProperties frontendProperties = SpringContext.getBean(YigoFrontendProperties.class);
		final List<String> nodeNames;
		if (frontendProperties.isShareDatabase()) {
			nodeNames = new Vector<>();
			nodeNames.add(CommUtils.getDefaultNodeName());
			// The flag is set before any future starts. Each task serialises requestJson itself,
			// so every node sees the flag.
			requestJson.put("shareDatabase", true);
		} else {
			nodeNames = CommUtils.getNodeNames();
			requestJson.put("shareDatabase", false);
		}

		Map<String, CompletableFuture<org.json.JSONObject>> cfMap = new HashMap<>();
		for (String lNodeName : nodeNames) {

			// Runs on the common ForkJoinPool. A null or empty reply, or error code 1, yields
			// null, and any other code fails the future.
			CompletableFuture<org.json.JSONObject> cf = CompletableFuture.supplyAsync(() -> {
				try {
					String jsonStr = CommUtils.getDataProcessHandler().process(lNodeName, requestJson.toString());
					if (!StringUtils.isNotEmpty(jsonStr)) {
						return null;
					} else {
						return new org.json.JSONObject(jsonStr);
					}
				} catch (CommonException e1) {
					// 错误码为1不认为是错误
					if (1 != e1.getCode()) {
						throw CommonRuntimeException.wrap(e1);
					}
				}
				return null;
			});
			cfMap.put(lNodeName, cf);
		}
		org.json.JSONObject jsonData = null;

		for (String lNodeName : nodeNames) {
			try {
				org.json.JSONObject jsonObj = cfMap.get(lNodeName).get();
				if (null != jsonObj) {
					jsonData = merge(jsonData, jsonObj);

					// After the merge, jsonData is always the first reply, so nodeNames builds up
					// there. If nodes a and b both answer, nodeNames becomes [a, b]. A nodeNames
					// array already in the first reply is appended to.
					org.json.JSONObject dataJson = jsonData.getJSONObject("data");
					if (dataJson.has("nodeNames")) {
						JSONArray array = dataJson.getJSONArray("nodeNames");
						array.put(lNodeName);
					} else {
						JSONArray array = new JSONArray();
						array.put(lNodeName);
						dataJson.put("nodeNames", array);
					}
				}
			} catch (InterruptedException | ExecutionException e) {
				throw new CommonException("节点:" + lNodeName + "," + "异常:" + e.getMessage(), e.getCause());
			}
		}

		if (null != jsonData) {
			return jsonData.toString();
		}
		throw new CommonException("没有获得权限列表数据");

	}

	// Concatenates the source's entry, dict and form arrays onto the target's arrays in place. All
	// three arrays must exist in both data objects, or getJSONArray throws a JSONException.
	// Nothing is de-duplicated.
	private org.json.JSONObject merge(org.json.JSONObject targetJson, org.json.JSONObject sourceJson) {
		if (null == targetJson && null == sourceJson) {
			return null;
		}

		if (null == targetJson) {
			return sourceJson;
		}

		if (null == sourceJson) {
			return targetJson;
		}

		JSONArray targetEntryArray = targetJson.getJSONObject("data").getJSONArray("entry");
		JSONArray sourceEntryArray = sourceJson.getJSONObject("data").getJSONArray("entry");
		for (int i = 0; i < sourceEntryArray.length(); i++) {
			targetEntryArray.put(sourceEntryArray.getJSONObject(i));
		}
		JSONArray targetDictArray = targetJson.getJSONObject("data").getJSONArray("dict");
		JSONArray sourceDictArray = sourceJson.getJSONObject("data").getJSONArray("dict");
		for (int i = 0; i < sourceDictArray.length(); i++) {
			targetDictArray.put(sourceDictArray.get(i));
		}
		JSONArray targetFormArray = targetJson.getJSONObject("data").getJSONArray("form");
		JSONArray sourceFormArray = sourceJson.getJSONObject("data").getJSONArray("form");
		for (int i = 0; i < sourceFormArray.length(); i++) {
			targetFormArray.put(sourceFormArray.get(i));
		}

		return targetJson;
	}

}
