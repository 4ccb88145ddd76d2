package com.vellelia.scm.yigo.cloud.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface ServiceProcessExchange {

	/**
	 * Runs a service with its request in one JSON string; nativeYigoData is passed through to tell
	 * whether that request is in the native yigo form.
	 */
	ServiceProcessResponse process(String clientID, String tenant, String nodeName, boolean nativeYigoData, String requestJsonStr)
			throws CommonException;
}
