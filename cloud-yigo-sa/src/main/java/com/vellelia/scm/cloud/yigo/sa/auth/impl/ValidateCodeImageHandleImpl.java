/*
 * Creates a validation code by asking the creator returned by ValidateCreatorFactory for a new
 * code, then copies its text and image bytes into a ValidateCodeImageInfo.
 */
package com.vellelia.scm.cloud.yigo.sa.auth.impl;

import com.vellelia.scm.cloud.yigo.sa.auth.ValidateCodeImageHandle;
import com.vellelia.scm.cloud.yigo.sa.auth.ValidateCodeImageInfo;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.yes.mid.validate.ValidateCreatorFactory;
import com.vellelia.yigo.validate.ValidateCodeInfo;

public class ValidateCodeImageHandleImpl implements ValidateCodeImageHandle {

	@Override
	public ValidateCodeImageInfo process() throws CommonException {
		try {
			ValidateCodeInfo validateCodeInfo = ValidateCreatorFactory.getValidateCreator().createValidateCode();
			return new ValidateCodeImageInfo(validateCodeInfo.getCode(), validateCodeInfo.getBytes());
		} catch (Throwable e) {
			throw CommonException.wrap(e);
		}
	}

}
