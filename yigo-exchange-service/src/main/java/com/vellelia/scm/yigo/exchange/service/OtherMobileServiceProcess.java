package com.vellelia.scm.yigo.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Variant of the mobile contract that also receives the employee id and takes the action key
 * directly.
 */
public interface OtherMobileServiceProcess {

	public ServiceProcessResponse process(String token, Long employeeId, String mobileDevice, String mobileActionKey,
			String mobileActionParameter, String userKeyString, String pageTag) throws CommonException;
}
