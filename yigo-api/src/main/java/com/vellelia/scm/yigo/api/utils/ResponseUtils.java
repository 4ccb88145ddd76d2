/*
 * Converts between exceptions and YigoResponse in both directions. Each direction keeps the
 * exceptionCode only when the error code marks a YigoCommonException.
 */
package com.vellelia.scm.yigo.api.utils;

import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.api.exception.YigoCommonException;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Response utils
 * 
 */
public class ResponseUtils {

	/**
	 * For example, YigoCommonException(205, "x") becomes YigoResponse(101, 205, "x"). Any other
	 * CommonException keeps its own code, and its exceptionCode stays -1.
	 */
	public static <T> YigoResponse<T> convertExceptionResponse(Class<T> clazz, CommonException e) {
		if (e instanceof YigoCommonException) {
			YigoCommonException yigoCommonException = (YigoCommonException) e;
			return new YigoResponse<>(yigoCommonException.getCode(),
					yigoCommonException.getExceptionCode(), yigoCommonException.getMessage());
		}
		return new YigoResponse<>(e.getCode(), e.getMessage());
	}

	/**
	 * The error code is unboxed, so it must not be null. Code 101 gives back
	 * YigoCommonException(205, "x") from the response above. A plain CommonException that also had
	 * code 101 returns as a YigoCommonException with exceptionCode -1.
	 */
	public static CommonException convertResponseException(YigoResponse resp) {
		if (resp.getErrorCode().intValue() == YigoConstants.YIGO_EXCEPTION) {
			return new YigoCommonException(resp.getExceptionCode(), resp.getMessage());
		}
		return new CommonException(resp.getErrorCode(), resp.getMessage());
	}
}
