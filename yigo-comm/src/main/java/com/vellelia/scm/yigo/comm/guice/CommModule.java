/*
 * Guice module that binds CommDataProcessHandler through bindClass, so GuiceUtils.getInstance in
 * CommUtils can supply it.
 */
package com.vellelia.scm.yigo.comm.guice;

import com.vellelia.scm.eapp.utils.guice.GuiceAbstractModule;
import com.vellelia.scm.eapp.utils.guice.annotation.GuiceModule;
import com.vellelia.scm.yigo.comm.handler.CommDataProcessHandler;

@GuiceModule
public class CommModule extends GuiceAbstractModule {
    @Override
    public void configure() {
        bindClass(CommDataProcessHandler.class);
    }
}
