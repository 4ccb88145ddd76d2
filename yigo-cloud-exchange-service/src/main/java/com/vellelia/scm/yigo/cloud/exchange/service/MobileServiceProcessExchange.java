package com.vellelia.scm.yigo.cloud.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface MobileServiceProcessExchange {

	/**
	 * Runs a service for the mobile client; the file data and the arguments are each passed on as one
	 * JSON string, and the action and name travel alongside the entry.
	 */
	ServiceProcessResponse process(String clientID, String tenant, String nodeName, String entry, String action, String name,
			String fileDatasJsonStr, String argumentsJsonStr) throws CommonException;
	
}
