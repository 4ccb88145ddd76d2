/*
 * Exposes two POST endpoints under /service: process forwards a raw request JSON to
 * ServiceProcess, and getFormEntryInfo forwards entry-info JSON along with locale and language.
 * Each first rejects a blank JSON body. Then, when this node has a tenant configured, each checks
 * the tenant parameter and, for a non-blank clientID, that the login session belongs to the same
 * tenant. Both return isFile and response packed as a JSON string in a YigoResponse, and turn any
 * CommonException into an error response through ResponseUtils.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.controller;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.service.configure.CloudServiceProperties;
import com.vellelia.scm.yigo.exchange.service.ServiceProcess;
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
@RequestMapping("/service")
public class ServiceProcessController {

	@Autowired
	private CloudServiceProperties cloudServiceProperties;
	
	@Autowired
	private ServiceProcess serviceProcess;
	
	@PostMapping(
			path = "/process",
			produces = "application/json")
	@ResponseBody
	public YigoResponse<String> process(
			@RequestParam("clientID") String clientID,	// 服务请求token
			@RequestParam(name = "tenant", required = false) String tenant, // 租户
			@RequestParam("nativeYigoData") boolean nativeYigoData,	// 是否原生Yigo数据
			@RequestParam("requestJson") String requestJsonStr) {	// 服务请求json字符串
		try {
			// The blank-body check comes before any tenant logic, so an empty request fails the
			// same way on nodes with and without a tenant.
			if (StringUtils.isBlank(requestJsonStr)) {
				throw new CommonException("请求数据为空");
			}
			// With no configured tenant, every tenant and session check is skipped and the request
			// goes straight to processing.
			if (StringUtils.isNotBlank(this.cloudServiceProperties.getTenant())) {
				// A blank tenant counts as missing only when a master node name is set. Otherwise
				// the equality check below rejects it as illegal, for example "租户标识'null'非法".
				if (StringUtils.isBlank(tenant) && StringUtils.isNotBlank(this.cloudServiceProperties.getMasterNodeName())) {
					throw new CommonException("没有租户标识");
				}
				if (!this.cloudServiceProperties.getTenant().equals(tenant)) {
					throw new CommonException("租户标识'" + tenant + "'非法");
				}
				if (StringUtils.isNotBlank(clientID)) {
					// The body is parsed only on this path, and only to read its "service" field
					// for the exemption below.
					JSONObject requestJson = JSON.parseObject(requestJsonStr);
					// A request whose service is "InvokeUnsafeService" skips the session lookup,
					// so it passes on the tenant check alone even when a clientID is given. Any
					// other service name needs a live session of the same tenant.
					if (!"InvokeUnsafeService".equals(requestJson.getString("service"))) {
						ISessionInfo sessionInfo = SessionUtils.getLoginSession(clientID);
						if (sessionInfo != null) {
							Map<String, Object> sessionParas = sessionInfo.getSessionParas();
							if (sessionParas == null || !sessionParas.containsKey("tenant")) {
								throw new CommonException("会话的租户信息没有");
							}
							// The tenant cannot be null here because it has already matched the
							// non-blank configured tenant. The session's "tenant" entry must equal
							// it.
							if (!tenant.equals(sessionParas.get("tenant"))) {
								throw new CommonException("当前会话非法访问");
							}
						}
						else {
							// Only this failure carries the NOT_SESSION_EXCEPTION code; the other
							// checks raise message-only exceptions.
							throw new CommonException(YigoConstants.NOT_SESSION_EXCEPTION, "会话已经无效");
						}
					}
				}
			}
			// The original request string is forwarded unchanged, together with nativeYigoData.
			ServiceProcessResponse serviceProcessResponse = this.serviceProcess.process(clientID, nativeYigoData, requestJsonStr);
			JSONObject respJson = new JSONObject();
			respJson.put("isFile", serviceProcessResponse.isFile());
			respJson.put("response", serviceProcessResponse.getResponse());
			return new YigoResponse<String>(respJson.toString());
		}
		catch (CommonException e) {
			return ResponseUtils.convertExceptionResponse(String.class, e);
		}
	}
	
	@PostMapping(
			path = "/getFormEntryInfo",
			produces = "application/json")
	@ResponseBody
	public YigoResponse<String> getFormEntryInfo(
			@RequestParam(name = "locale", required = false) String locale,	// 多语言
			@RequestParam(name = "language", required = false) String language,	// 多语言
			@RequestParam("clientID") String clientID,	// 服务请求token
			@RequestParam(name = "tenant", required = false) String tenant, // 租户
			@RequestParam("entryInfoJson") String entryInfoJsonStr) throws CommonException {	// 入口信息json字符串
		try {
			if (StringUtils.isBlank(entryInfoJsonStr)) {
				throw new CommonException("入口信息数据为空");
			}
			// Same tenant and session checks as process, but with no exemption by service name:
			// every non-blank clientID must map to a live session of this tenant.
			if (StringUtils.isNotBlank(this.cloudServiceProperties.getTenant())) {
				if (StringUtils.isBlank(tenant) && StringUtils.isNotBlank(this.cloudServiceProperties.getMasterNodeName())) {
					throw new CommonException("没有租户标识");
				}
				if (!this.cloudServiceProperties.getTenant().equals(tenant)) {
					throw new CommonException("租户标识'" + tenant + "'非法");
				}
				if (StringUtils.isNotBlank(clientID)) {
					ISessionInfo sessionInfo = SessionUtils.getLoginSession(clientID);
					if (sessionInfo != null) {
						Map<String, Object> sessionParas = sessionInfo.getSessionParas();
						if (sessionParas == null || !sessionParas.containsKey("tenant")) {
							throw new CommonException("会话的租户信息没有");
						}
						if (!tenant.equals(sessionParas.get("tenant"))) {
							throw new CommonException("当前会话非法访问");
						}
					}
					else {
						throw new CommonException(YigoConstants.NOT_SESSION_EXCEPTION, "会话已经无效");
					}
				}
			}
			// locale and language are optional and are passed as given, so either may be null.
			ServiceProcessResponse serviceProcessResponse = this.serviceProcess.getFormEntryInfo(locale, language, clientID, entryInfoJsonStr);
			// The response has the same shape as process: {"isFile":...,"response":...} serialized
			// into the YigoResponse.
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
