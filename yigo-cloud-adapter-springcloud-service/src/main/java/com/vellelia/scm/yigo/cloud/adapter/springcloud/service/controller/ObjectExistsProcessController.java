/*
 * Answers whether a form or data object with a given key exists, through POST
 * /objectExists/hasFormObject and /hasDataObject, both delegating to ObjectExistsUtils. The two
 * methods share the same tenant gate. A tenant that does not match the configured one yields a
 * plain false rather than an error, so the caller sees "not present" instead of a failure.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.controller;

import com.vellelia.scm.yigo.cloud.service.configure.CloudServiceProperties;
import com.vellelia.scm.yigo.cloud.service.utils.ObjectExistsUtils;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/objectExists")
public class ObjectExistsProcessController {

	@Autowired
	private CloudServiceProperties cloudServiceProperties;
	
	@Autowired
	private ObjectExistsUtils objectExistsUtils;
	
	@PostMapping(
			path = "/hasFormObject",
			produces = "application/json")
	@ResponseBody
	public Response<Boolean> hasFormObject(
			@RequestParam("tenant") String tenant, // 租户
			@RequestParam("key") String key) {	// 表单key
		try {
			// The gate runs only when this node has a tenant configured; otherwise the key is
			// always looked up.
			if (StringUtils.isNotBlank(this.cloudServiceProperties.getTenant())) {
				// A blank tenant is an error only when a master node name is set. Otherwise it
				// reaches the comparison below and the method answers false.
				if (StringUtils.isBlank(tenant) && StringUtils.isNotBlank(this.cloudServiceProperties.getMasterNodeName())) {
					throw new CommonException("没有租户标识");
				}
				if (!this.cloudServiceProperties.getTenant().equals(tenant)) {
					// On a mismatch the method answers false without looking up the key.
					return new Response<Boolean>(false);
				}
			}
			return new Response<Boolean>(this.objectExistsUtils.hasFormObject(key));
		}
		catch (CommonException e) {
			// Failures come back as a Response carrying the exception's code and message, not as a
			// boolean.
			return new Response<Boolean>(e.getCode(), e.getMessage());
		}
	}
	
	@PostMapping(
			path = "/hasDataObject",
			produces = "application/json")
	@ResponseBody
	public Response<Boolean> hasDataObject(
			@RequestParam("tenant") String tenant, // 租户
			@RequestParam("key") String key) {	// 数据对象key
		try {
			// Same gate as hasFormObject: a blank tenant is an error only when a master node name
			// is set, and any mismatch answers false.
			if (StringUtils.isNotBlank(this.cloudServiceProperties.getTenant())) {
				if (StringUtils.isBlank(tenant) && StringUtils.isNotBlank(this.cloudServiceProperties.getMasterNodeName())) {
					throw new CommonException("没有租户标识");
				}
				if (!this.cloudServiceProperties.getTenant().equals(tenant)) {
					return new Response<Boolean>(false);
				}
			}
			return new Response<Boolean>(this.objectExistsUtils.hasDataObject(key));
		}
		catch (CommonException e) {
			return new Response<Boolean>(e.getCode(), e.getMessage());
		}
	}
	
}
