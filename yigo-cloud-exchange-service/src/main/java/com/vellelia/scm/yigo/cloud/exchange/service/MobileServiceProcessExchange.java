package com.vellelia.scm.yigo.cloud.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface MobileServiceProcessExchange {

	/**
	 * Runs a service for the mobile client; serviceParams is passed on as one string, and the bill
	 * type and caption travel alongside the service key.
	 */
	ServiceProcessResponse process(String tenantCode, String companyCode, String orgOID, String operatorCode, String billType, String serviceKey,
			String serviceCaption, String serviceParams) throws CommonException;
	
}
