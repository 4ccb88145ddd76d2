/*
 * Handles the "Customize/SaveQueryCustomize" service call, which saves a named query plan. It
 * checks the type, name, formKey, tableKey and column list, rebuilds the column list as a
 * comma-separated string and passes everything to CustomizeService. The plan ID it gets back is
 * the reply. The id is passed on as it arrives and may be null.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.CustomizeService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.StringUtils;

@FrontendServiceInterceptorInfo(serviceIds = {"Customize/SaveQueryCustomize"})
public class SaveQueryCustomizeInterceptor implements ServiceInterceptor {
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		CustomizeService customizeService = SpringContext.getBean(CustomizeService.class);
		if (customizeService == null) {
			throw new CommonException("自定义服务为空");
		}
		Integer type = requestJson.getInteger("type");
		Long id = requestJson.getLong("id");
		String name = requestJson.getString("name");
		String formKey = requestJson.getString("formKey");
		String tableKey = requestJson.getString("tableKey");
		// commons-lang3 returns null for a null input and an empty array for an empty string. Both
		// cases are rejected later by the length check.
		String[] columnKeys = StringUtils.splitByWholeSeparator(requestJson.getString("columnKeys"), ",");
		
		if (type == null) {
			throw new CommonException("类型为空");
		} else if ((type != 1) && (type != 2)) {
			throw new CommonException("类型'" + type + "'不合法");
		}
		if (StringUtils.isBlank(name)) {
			throw new CommonException("方案名称为空");
		}
		if (StringUtils.isBlank(formKey)) {
			throw new CommonException("form键值为空");
		}
		if (type == 1) {
			if (StringUtils.isBlank(tableKey)) {
				throw new CommonException("表键值为空");
			}
		} else if (type == 2) {
			if (StringUtils.isNotBlank(tableKey)) {
				throw new CommonException("表键值不能有值");
			}
		}
		if ((columnKeys == null) || (columnKeys.length == 0)) {
			throw new CommonException("列名键值数必须大于零");
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < columnKeys.length; i++) {
			// Entries that are only whitespace are rejected with their 1-based position. For
			// example, "a, ,b" fails on entry 2.
			if (StringUtils.isBlank(columnKeys[i])) {
				throw new CommonException("列键值中第" + (i + 1) + "个为空");
			}
			// The list is rejoined with single commas in its original order. For example, "a,b"
			// splits to ["a","b"] and is rebuilt as "a,b".
			if (i > 0) {
				buf.append(",");
			}
			buf.append(columnKeys[i]);
		}
		Long planID = customizeService.saveQueryCustomize(clientID, type, id, name, formKey, tableKey, buf.toString());
		// A null plan ID is reported as "0", so the reply is always a number in text form.
		return new ServiceProcessResponse(String.valueOf(planID == null ? 0 : planID));
	}
}
