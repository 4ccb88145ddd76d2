package com.vellelia.scm.yigo.cloud.api.service.dispatch;

import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Map;

public interface ServiceDispatch {
	
	/**
	 * Receives named parameters and returns the dispatch result as a string.
	 */
	public String dispatch(Map<String, Object> params) throws CommonException;

}
