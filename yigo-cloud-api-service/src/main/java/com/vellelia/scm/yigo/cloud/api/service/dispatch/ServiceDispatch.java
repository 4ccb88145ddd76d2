package com.vellelia.scm.yigo.cloud.api.service.dispatch;

import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Map;

public interface ServiceDispatch {
	
	/**
	 * Receives the service's arguments and returns the name of the node to dispatch to, or null.
	 */
	public String dispatch(Map<String, Object> arguments) throws CommonException;

}
