/*
 * Supplies a validation code and its image, which queryValidateImage stores and returns.
 */
package com.vellelia.scm.cloud.yigo.sa.auth;

import com.vellelia.scm.eapp.exception.CommonException;

public interface ValidateCodeImageHandle {

	ValidateCodeImageInfo process() throws CommonException;

}
