package com.vellelia.scm.yigo.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Variant of the mobile contract that receives the role and the user id instead of a client
 * ID.
 */
public interface OtherMobileServiceProcess {

	public ServiceProcessResponse process(String role, Long userId, String entry, String action,
			String name, String fileDatasJsonStr, String argumentsJsonStr) throws CommonException;
}
