package com.vellelia.scm.yigo.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Contract for handling a mobile action request; the action arrives as a key string and the caller
 * identity as a token.
 */
public interface MobileServiceProcess {

	public ServiceProcessResponse process(String token, String mobileDevice, String mobileActionKeyString,
			String mobileActionParameter, String userKeyString, String pageTag) throws CommonException;
}
