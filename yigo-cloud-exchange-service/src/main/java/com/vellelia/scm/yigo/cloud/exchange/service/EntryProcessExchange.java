package com.vellelia.scm.yigo.cloud.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface EntryProcessExchange {
	
	/**
	 * Looks up the entry of a form for one operator; every call is scoped by tenant, company and
	 * organisation, and failures surface as CommonException.
	 */
	ServiceProcessResponse getFormEntryInfo(String tenantCode, String companyCode, String orgOID, String operatorCode, String formKey,
			String entryKey) throws CommonException;
}
