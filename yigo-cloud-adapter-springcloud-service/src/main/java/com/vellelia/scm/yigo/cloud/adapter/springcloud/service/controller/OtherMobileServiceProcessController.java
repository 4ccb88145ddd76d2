/*
 * Exposes POST /otherMobile/process. It checks only the tenant, then passes role, userId and the
 * request's entry, action, name, file data and argument JSON to OtherMobileServiceProcess. No
 * clientID or login session is looked up here. The result goes back as a JSON string with isFile
 * and response keys, and a CommonException becomes an error response through ResponseUtils.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.controller;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.service.configure.CloudServiceProperties;
import com.vellelia.scm.yigo.exchange.service.OtherMobileServiceProcess;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/otherMobile")
public class OtherMobileServiceProcessController {

	@Autowired
	private CloudServiceProperties cloudServiceProperties;
	
	@Autowired
	private OtherMobileServiceProcess otherMobileServiceProcess;
	
	@PostMapping(
			path = "/process",
			produces = "application/json")
	@ResponseBody
	public YigoResponse<String> process(
			@RequestParam(name = "bindId", required = false) String bindId, // 绑定ID
			@RequestParam(name = "role", required = false) String role,	// 角色
			@RequestParam(name = "userId", required = false) Long userId,	// 用户ID
			@RequestParam(name = "tenant", required = false) String tenant, // 租户
			@RequestParam("entry") String entry,	// 服务请求入口
			@RequestParam(name = "action", required = false) String action,	// 服务请求动作
			@RequestParam("name") String name,	// 服务请求名称
			@RequestParam(name = "fileDatasJson", required = false) String fileDatasJsonStr,	// 服务请求文件数据列表json字符串
			@RequestParam("argumentsJson") String argumentsJsonStr) {	// 服务请求参数值列表json字符串
		try {
			// These checks apply only when a tenant is configured. A blank tenant is reported as
			// missing only when a master node name is set; otherwise it fails the equality test
			// and is reported as illegal.
			if (StringUtils.isNotBlank(this.cloudServiceProperties.getTenant())) {
				if (StringUtils.isBlank(tenant) && StringUtils.isNotBlank(this.cloudServiceProperties.getMasterNodeName())) {
					throw new CommonException("没有租户标识");
				}
				if (!this.cloudServiceProperties.getTenant().equals(tenant)) {
					throw new CommonException("租户标识'" + tenant + "'非法");
				}
			}
			// role and userId are optional parameters and are passed on as given, so either may be
			// null.
			ServiceProcessResponse serviceProcessResponse = this.otherMobileServiceProcess.process(role, userId, entry, action, name, fileDatasJsonStr, argumentsJsonStr);
			// The response has the same shape as the other process endpoints:
			// {"isFile":...,"response":...} serialized to a string.
			JSONObject respJson = new JSONObject();
			respJson.put("isFile", serviceProcessResponse.isFile());
			respJson.put("response", serviceProcessResponse.getResponse());
			return new YigoResponse<String>(respJson.toString());
		}
		catch (CommonException e) {
			return ResponseUtils.convertExceptionResponse(String.class, e);
		}
	}
	
}
