package com.vellelia.scm.yigo.cloud.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface EntryProcessExchange {
	
	/**
	 * Looks up the entry of a form for one client; every call is scoped by tenant and node, and
	 * failures surface as CommonException.
	 */
	ServiceProcessResponse getFormEntryInfo(String locale, String language, String clientID, String tenant, String nodeName,
			String entryInfoJsonStr) throws CommonException;
}
