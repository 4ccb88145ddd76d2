/*
 * Guice module, marked with GuiceModule, that passes ValidateCodeImageHandle to bindClass;
 * ReqAuthService later asks GuiceUtils for an instance of that interface.
 */
package com.vellelia.scm.cloud.yigo.sa.auth.guice;

import com.vellelia.scm.cloud.yigo.sa.auth.ValidateCodeImageHandle;
import com.vellelia.scm.eapp.utils.guice.GuiceAbstractModule;
import com.vellelia.scm.eapp.utils.guice.annotation.GuiceModule;

@GuiceModule
public class AuthModule extends GuiceAbstractModule {

	@Override
	public void configure() {
		bindClass(ValidateCodeImageHandle.class);

	}

}
