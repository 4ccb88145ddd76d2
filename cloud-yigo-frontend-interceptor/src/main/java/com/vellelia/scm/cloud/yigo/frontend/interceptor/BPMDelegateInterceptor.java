/*
 * Routes the three BPM delegate-data services. When the database is not shared, the same request
 * is sent to every node in parallel. The call succeeds only after each node has either answered or
 * failed with error code 1, and the reply is then a fixed {"data":"true"} object, not any node's
 * output. When the database is shared, the request goes once to the node it arrived for, and that
 * node's reply is returned unchanged.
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServiceInterceptorInfo(serviceIds = { "BPM/AddDelegateData", "BPM/DeleteDelegateData", "BPM/UpdateDelegateDataState" })
public class BPMDelegateInterceptor implements ServiceInterceptor {

	private static final Logger logger = LoggerFactory.getLogger(BPMDelegateInterceptor.class);

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		YigoFrontendProperties frontendProperties = SpringContext.getBean(YigoFrontendProperties.class);
		logger.debug("isShareDatabase: " + frontendProperties.isShareDatabase());

		if (!frontendProperties.isShareDatabase()) {
			// 不共享数据库
			final List<String> nodeNames = CommUtils.getNodeNames();
			Map<String, CompletableFuture<String>> cfMap = new HashMap<>();
			// Walks the list from last to first, so with nodes [a, b] the task for b is started
			// before the task for a.
			for (int i = nodeNames.size(); i > 0; i--) {
				String lNodeName = nodeNames.get(i - 1);

				// supplyAsync with no executor runs on the common ForkJoinPool, so the nodes are
				// processed concurrently. Error code 1 makes the future complete with null. Any
				// other code is rethrown unchecked, so the future completes exceptionally.
				CompletableFuture<String> cf = CompletableFuture.supplyAsync(() -> {
					try {
						return CommUtils.getDataProcessHandler().process(lNodeName, requestJson.toString());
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

			for (int i = nodeNames.size(); i > 0; i--) {
				String lNodeName = nodeNames.get(i - 1);
				try {
					// Waits in the same last-to-first order. The first failed future ends the loop
					// with a CommonException that names its node, and any later futures are not
					// waited for.
					cfMap.get(lNodeName).get();
				} catch (InterruptedException | ExecutionException e) {
					throw new CommonException("节点:" + lNodeName + "," + "异常:" + e.getMessage(), e.getCause());
				}
			}
			JSONObject resultJson = new JSONObject();
			// The node results are discarded. Reaching this point only means that no node reported
			// an error code other than 1.
			resultJson.put("data", Boolean.TRUE.toString());
			return resultJson.toJSONString();
		}

		// 共享数据库默认处理方式
		return CommUtils.getDataProcessHandler().process(nodeName, requestJson.toString());
	}

}
