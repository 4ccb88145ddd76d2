/*
 * Registers AuthServiceHandler and SolutionsServiceHandler with Guice by calling the base class's
 * bindClass when configure runs.
 */
package com.vellelia.scm.cloud.yigo.frontend.guice;

import com.vellelia.scm.cloud.yigo.comm.api.AuthServiceHandler;
import com.vellelia.scm.cloud.yigo.comm.api.SolutionsServiceHandler;
import com.vellelia.scm.eapp.utils.guice.GuiceAbstractModule;
import com.vellelia.scm.eapp.utils.guice.annotation.GuiceModule;

@GuiceModule
public class FrontendModule extends GuiceAbstractModule {

	@Override
	public void configure() {
		// 注册服务
		bindClass(AuthServiceHandler.class);
		bindClass(SolutionsServiceHandler.class);
	}
}
