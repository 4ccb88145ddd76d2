/*
 * Collects menu-entry rights from the default node when the database is shared, or from every node
 * otherwise, and combines the replies. The nodes are queried in parallel and their replies are
 * folded together in list order. Empty replies and error code 1 are skipped, and any other failure
 * aborts with the node named. If no node returns data, a CommonException is thrown. merge keeps
 * all rights only when both sides grant them; otherwise it clears allRights and appends entryKeys.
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

@ServiceInterceptorInfo(serviceIds = { "SetRightsService/LoadEntryRightsData" })
public class LoadEntryRightsDataInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		YigoFrontendProperties frontendProperties = SpringContext.getBean(YigoFrontendProperties.class);
		final List<String> nodeNames;
		if (frontendProperties.isShareDatabase()) {
			// A one-element list lets the shared case reuse the same fan-out code.
			nodeNames = new Vector<>();
			nodeNames.add(CommUtils.getDefaultNodeName());
		} else {
			nodeNames = CommUtils.getNodeNames();
		}

		Map<String, CompletableFuture<org.json.JSONObject>> cfMap = new HashMap<>();
		for (String lNodeName : nodeNames) {
			// Runs on the common ForkJoinPool. Error code 1 yields null, and any other code fails
			// the future with an unchecked wrapper.
			CompletableFuture<org.json.JSONObject> cf = CompletableFuture.supplyAsync(() -> {
				try {
					String jsonStr = CommUtils.getDataProcessHandler().process(lNodeName, requestJson.toString());
					// The double negation means a null or empty reply yields null.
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
				// Results are merged in list order, not completion order. The first non-null reply
				// becomes the object that later replies are folded into.
				org.json.JSONObject jsonObj = cfMap.get(lNodeName).get();
				if (null != jsonObj) {
					jsonData = merge(jsonData, jsonObj);
				}
			} catch (InterruptedException | ExecutionException e) {
				throw new CommonException("节点:" + lNodeName + "," + "异常:" + e.getMessage(), e.getCause());
			}

		}

		if (null != jsonData) {
			return jsonData.toString();
		}
		throw new CommonException("没有获得菜单权限数据");
	}

	// Folds sourceJson into targetJson in place and returns targetJson; when one side is null, the
	// other side is returned. For example, target {allRights:true} with source {allRights:false,
	// entryKeys:[a]} gives {allRights:false, entryKeys:[a]}.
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

		org.json.JSONObject targetDataJson = targetJson.getJSONObject("data");
		boolean targetAllRights = targetDataJson.getBoolean("allRights");
		org.json.JSONObject sourceDataJson = sourceJson.getJSONObject("data");
		boolean sourceAllRights = sourceDataJson.getBoolean("allRights");
		// Only when both sides have allRights true is the target returned untouched; in every
		// other case allRights becomes false.
		if (targetAllRights && sourceAllRights) {
			return targetJson;
		}
		targetDataJson.put("allRights", false);

		if (sourceDataJson.has("entryKeys")) {
			JSONArray sourceEntryKeys = sourceDataJson.getJSONArray("entryKeys");
			JSONArray targetEntryKeys;
			if (!targetDataJson.has("entryKeys")) {
				targetEntryKeys = new JSONArray();
				targetDataJson.put("entryKeys", targetEntryKeys);
			} else {
				targetEntryKeys = targetDataJson.getJSONArray("entryKeys");
			}

			// Keys are appended without removing duplicates, so a key granted by two nodes appears
			// twice.
			for (int i = 0; i < sourceEntryKeys.length(); i++) {
				targetEntryKeys.put(sourceEntryKeys.get(i));
			}
		}

		return targetJson;
	}

}
