package com.vellelia.scm.yigo.cloud.exchange.service;

import com.gitlab.summercattle.commons.resp.Response;

public interface ObjectExistsProcessExchange {

	/**
	 * Reports whether a form with this key exists for the tenant on the named node.
	 */
	Response<Boolean> hasFormObject(String tenant, String nodeName, String key);
	
	/**
	 * Same check for a data object; neither check declares a checked exception.
	 */
	Response<Boolean> hasDataObject(String tenant, String nodeName, String key);
	
}
