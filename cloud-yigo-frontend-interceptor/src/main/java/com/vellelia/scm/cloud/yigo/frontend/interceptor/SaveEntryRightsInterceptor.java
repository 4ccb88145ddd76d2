/*
 * Forwards a rights-save request to several nodes in parallel after trimming each rights path, and
 * returns success once every node has answered. When the request has no node list it forwards
 * nothing and still reports success.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.yigo.comm.CommUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

@ServiceInterceptorInfo(serviceIds = { "SetRightsService/SaveEntryRights" })
public class SaveEntryRightsInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		// Without "nodeNames" no node is called, yet the method still returns the "true" result
		// below.
		if (requestJson.containsKey("nodeNames")) {

			// 此处需要多线程对节点进行处理
			String[] nodeNames = requestJson.getJSONArray("nodeNames").toArray(new String[0]);
			// Keyed by node name, so a repeated name keeps only its last future and the earlier
			// task is never awaited.
			Map<String, CompletableFuture<String>> cfMap = new HashMap<>();
			for (final String lNodeName : nodeNames) {
				CompletableFuture<String> future = CompletableFuture.supplyAsync(() -> {
					// Each task edits its own clone, so the parallel tasks never put into the
					// shared request object.
					JSONObject requestCopy = (JSONObject) requestJson.clone();
					String rights = requestCopy.getString("rights");
					JSONArray endRightsArray = new JSONArray();

					JSONArray rightsArray = JSON.parseArray(rights);
					for (int index = 0; index < rightsArray.size(); index++) {
						String rightPath = rightsArray.getString(index);
						// Only entries whose first "/" is past index 0 are kept, trimmed to the
						// text after it: "a/b/c" becomes "b/c", while "abc" and "/abc" are
						// dropped.
						if (rightPath.indexOf("/") > 0) {
							rightPath = rightPath.substring(rightPath.indexOf("/") + 1, rightPath.length());
							endRightsArray.add(rightPath);
						}
					}
					requestCopy.put("rights", endRightsArray.toString());
					try {
						return CommUtils.getDataProcessHandler().process(lNodeName, requestCopy.toString());
					} catch (CommonException e) {
						throw CommonRuntimeException.wrap(e);
					}
				});
				cfMap.put(lNodeName, future);
			}

			// Waits in input order; the first failed node throws with its name, and later tasks
			// are left running.
			for (final String lNodeName : nodeNames) {
				try {
					cfMap.get(lNodeName).get();
				} catch (InterruptedException | ExecutionException e) {
					throw new CommonException("节点:" + lNodeName + ",异常:" + e.getMessage(), e.getCause());
				}
			}
		}

		JSONObject resultJson = new JSONObject();
		resultJson.put("data", Boolean.TRUE.toString());
		return resultJson.toJSONString();
	}
}
