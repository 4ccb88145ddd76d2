package com.vellelia.scm.yigo.cloud.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface ServiceProcessExchange {

	/**
	 * Runs a service with its parameters in one string; isTest is passed through so the caller can
	 * ask for a test run.
	 */
	ServiceProcessResponse process(String tenantCode, String companyCode, String orgOID, boolean isTest, String serviceParams)
			throws CommonException;
}
