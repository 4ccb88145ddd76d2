/*
 * Decides which backend node handles a form or data object for a tenant, and remembers the answer
 * in a shared cache. Each lookup method builds a cache key and returns a cached node name at once
 * if there is one. On a miss, it asks the master node and then each configured business node, in
 * list order, whether it holds the object, and caches the first node that answers yes. Work on a
 * miss runs while holding the cache object's monitor, so misses in both methods are serialized on
 * it. If no node answers yes, a CommonException is thrown and nothing is cached, so the next call
 * asks the nodes again.
 */
package com.vellelia.scm.yigo.cloud.frontend.route;

import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.cloud.exchange.service.ObjectExistsProcessExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;
import com.gitlab.summercattle.commons.utils.cache.Cache;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class FrontendRouteProcess {
	
	@Autowired
	private CloudFrontendProperties cloudFrontendProperties;
	
	@Autowired
	private ObjectExistsProcessExchange objectExistsProcessExchange;

	/**
	 * Maps tenant-prefixed keys to node names, and also serves as the lock object for miss
	 * handling in both methods.
	 */
	private Cache cache;
	
	public FrontendRouteProcess(Cache cache) {
		this.cache = cache;
	}
	
	public String getRouteNodeNameByFormObject(String tenant, String key) throws CommonException {
		// Example: tenant "t1" and key "SO" give "t1_form_SO", while a blank tenant gives
		// "form_SO", so tenant-less entries share one namespace.
		String formKey = (StringUtils.isNotBlank(tenant) ? tenant + "_" : "") + "form_" + key;
		String routeNode = (String) cache.get(formKey);
		if (StringUtils.isBlank(routeNode)) {
			synchronized(cache) {
				// Second read under the lock: another thread may have filled the key while this
				// one waited, and re-reading avoids repeating the remote checks.
				routeNode = (String) cache.get(formKey);
				if (StringUtils.isBlank(routeNode)) {
					// 先查找主节点
					Response<Boolean> hasFormObjectResp = objectExistsProcessExchange.hasFormObject(tenant, cloudFrontendProperties.getMasterNodeName(), key);
					// An unsuccessful response counts the same as "not here", so the search moves
					// on instead of raising the remote error.
					if (hasFormObjectResp.isSuccess() && hasFormObjectResp.getData()) {
						routeNode = cloudFrontendProperties.getMasterNodeName();
						cache.put(formKey, routeNode);
					}
					
					// 再查找业务节点，以第一个为主
					if (StringUtils.isBlank(routeNode)) {
						List<String> businessNodeNames = cloudFrontendProperties.getBusinessNodeNames();
						if (null != businessNodeNames && businessNodeNames.size() > 0) {
							for (String businessNodeName : businessNodeNames) {
								hasFormObjectResp = objectExistsProcessExchange.hasFormObject(tenant, businessNodeName, key);
								if (hasFormObjectResp.isSuccess() && hasFormObjectResp.getData()) {
									routeNode = businessNodeName;
									cache.put(formKey, routeNode);
								}
								// Stops at the first business node that holds the object, so list
								// order decides which node wins when several hold it.
								if (StringUtils.isNotBlank(routeNode)) {
									break;
								}
							}
						}
					}
				}
			}
		}

		// Reached both when no node holds the object and when every check failed remotely.
		if (StringUtils.isBlank(routeNode)) {
			throw new CommonException(YigoConstants.SYSTEM_EXCEPTION, "没有找到合适的处理节点");
		}
		return routeNode;
	}
	
	public String getRouteNodeNameByDataObject(String tenant, String key) throws CommonException {
		// The "data_" prefix keeps a data object apart from a form object with the same key, so
		// each is routed and cached separately.
		String dataKey = (StringUtils.isNotBlank(tenant) ? tenant + "_" : "") + "data_" + key;
		String routeNode = (String) cache.get(dataKey);
		if (StringUtils.isBlank(routeNode)) {
			synchronized(cache) {
				routeNode = (String) cache.get(dataKey);
				if (StringUtils.isBlank(routeNode)) {
					// 先查找主节点
					Response<Boolean> hasDataObjectResp = objectExistsProcessExchange.hasDataObject(tenant, cloudFrontendProperties.getMasterNodeName(), key);
					if (hasDataObjectResp.isSuccess() && hasDataObjectResp.getData()) {
						routeNode = cloudFrontendProperties.getMasterNodeName();
						cache.put(dataKey, routeNode);
					}
					
					// 再查找业务节点，以第一个为主
					if (StringUtils.isBlank(routeNode)) {
						List<String> businessNodeNames = cloudFrontendProperties.getBusinessNodeNames();
						if (null != businessNodeNames && businessNodeNames.size() > 0) {
							for (String businessNodeName : businessNodeNames) {
								hasDataObjectResp = objectExistsProcessExchange.hasDataObject(tenant, businessNodeName, key);
								if (hasDataObjectResp.isSuccess() && hasDataObjectResp.getData()) {
									routeNode = businessNodeName;
									cache.put(dataKey, routeNode);
								}
								if (StringUtils.isNotBlank(routeNode)) {
									break;
								}
							}
						}
					}
				}
			}
		}

		if (StringUtils.isBlank(routeNode)) {
			throw new CommonException(YigoConstants.SYSTEM_EXCEPTION, "没有找到合适的处理节点");
		}
		return routeNode;
	}

}
