/*
 * Routes form-rights requests by a node-name prefix in formKey. The first node n for which formKey
 * starts with "n_" is chosen, that prefix is stripped from formKey, and the request is sent to
 * that node. If no node matches, a CommonException is thrown.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.yigo.comm.CommUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@ServiceInterceptorInfo(serviceIds = { "SetRightsService/LoadFormRightsData", "SetRightsService/SaveFormRights" })
public class FormRightsDataInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {
		final List<String> nodeNames = CommUtils.getNodeNames();
		String formKey = requestJson.getString("formKey");

		String targetNodeName = null;
		for (String lNodeName : nodeNames) {
			// With nodes [erp, hr] and formKey "hr_Order", hr is chosen and formKey becomes
			// "Order". List order decides when several prefixes match.
			if (formKey.startsWith(lNodeName + "_")) {
				targetNodeName = lNodeName;
				break;
			}
		}
		if (StringUtils.isNotBlank(targetNodeName)) {
			formKey = formKey.substring(targetNodeName.length() + 1);
			requestJson.put("formKey", formKey);
			try {
				return CommUtils.getDataProcessHandler().process(targetNodeName, requestJson.toString());
			} catch (CommonException e) {
				// The node's checked exception is rethrown unchecked.
				throw CommonRuntimeException.wrap(e);
			}
		}

		throw new CommonException("没有找到页面权限数据的节点");
	}

}
