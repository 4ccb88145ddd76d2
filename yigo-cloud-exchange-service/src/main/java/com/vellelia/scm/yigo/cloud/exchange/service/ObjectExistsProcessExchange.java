package com.vellelia.scm.yigo.cloud.exchange.service;

import com.gitlab.summercattle.commons.resp.Response;

public interface ObjectExistsProcessExchange {

	/**
	 * Reports whether a form with this key exists for the tenant and company.
	 */
	Response<Boolean> hasFormObject(String tenantCode, String companyCode, String key);
	
	/**
	 * Same check for a data object; neither check declares a checked exception.
	 */
	Response<Boolean> hasDataObject(String tenantCode, String companyCode, String key);
	
}
