package com.vellelia.scm.yigo.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Contract for handling a mobile action request; the caller identity arrives as a client ID, files
 * and arguments as JSON strings.
 */
public interface MobileServiceProcess {

	public ServiceProcessResponse process(String clientID, String entry, String action,
			String name, String fileDatasJsonStr, String argumentsJsonStr) throws CommonException;
}
