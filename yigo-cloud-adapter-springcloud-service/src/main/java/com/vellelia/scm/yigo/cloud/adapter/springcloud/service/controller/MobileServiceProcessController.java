/*
 * Exposes POST /mobile/process. It checks the tenant and the caller's login session, then hands
 * the entry, action, name, file data and argument JSON to MobileServiceProcess. The result goes
 * back as a JSON string with isFile and response keys inside a YigoResponse. Any CommonException
 * raised by the checks or by the processing is turned into an error response by ResponseUtils
 * instead of propagating.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.controller;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.service.configure.CloudServiceProperties;
import com.vellelia.scm.yigo.exchange.service.MobileServiceProcess;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mobile")
public class MobileServiceProcessController {

	@Autowired
	private CloudServiceProperties cloudServiceProperties;
	
	@Autowired
	private MobileServiceProcess mobileServiceProcess;
	
	@PostMapping(
			path = "/process",
			produces = "application/json")
	@ResponseBody
	public YigoResponse<String> process(
			@RequestParam("clientID") String clientID,	// 服务请求token
			@RequestParam(name = "tenant", required = false) String tenant, // 租户
			@RequestParam("entry") String entry,	// 服务请求入口
			@RequestParam(name = "action", required = false) String action,	// 服务请求动作
			@RequestParam("name") String name,	// 服务请求名称
			@RequestParam(name = "fileDatasJson", required = false) String fileDatasJsonStr,	// 服务请求文件数据列表json字符串
			@RequestParam("argumentsJson") String argumentsJsonStr) {	// 服务请求参数值列表json字符串
		try {
			// Tenant and session checks run only when this node has a tenant configured. Otherwise
			// any tenant value, including none, is accepted and the request goes straight to
			// processing.
			if (StringUtils.isNotBlank(this.cloudServiceProperties.getTenant())) {
				// A blank tenant is reported as missing only when a master node name is set.
				// Without one, it falls through to the equality check below and fails there:
				// configured "t1" with no parameter gives the message "租户标识'null'非法".
				if (StringUtils.isBlank(tenant) && StringUtils.isNotBlank(this.cloudServiceProperties.getMasterNodeName())) {
					throw new CommonException("没有租户标识");
				}
				if (!this.cloudServiceProperties.getTenant().equals(tenant)) {
					throw new CommonException("租户标识'" + tenant + "'非法");
				}
				// A blank clientID skips the session lookup, so the request proceeds on the tenant
				// check alone.
				if (StringUtils.isNotBlank(clientID)) {
					ISessionInfo sessionInfo = SessionUtils.getLoginSession(clientID);
					if (sessionInfo != null) {
						Map<String, Object> sessionParas = sessionInfo.getSessionParas();
						if (sessionParas == null || !sessionParas.containsKey("tenant")) {
							throw new CommonException("会话的租户信息没有");
						}
						// The tenant is non-null here because it just matched the non-blank
						// configured tenant. The session must hold the same value under "tenant",
						// so a session belonging to another tenant is refused.
						if (!tenant.equals(sessionParas.get("tenant"))) {
							throw new CommonException("当前会话非法访问");
						}
					}
					else {
						// Unlike the other checks, this one carries the NOT_SESSION_EXCEPTION code
						// along with its message.
						throw new CommonException(YigoConstants.NOT_SESSION_EXCEPTION, "会话已经无效");
					}
				}
			}
			ServiceProcessResponse serviceProcessResponse = this.mobileServiceProcess.process(clientID, entry, action, name, fileDatasJsonStr, argumentsJsonStr);
			// The body is packed as, for example, {"isFile":false,"response":...}, then serialized
			// to a string for the YigoResponse.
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
