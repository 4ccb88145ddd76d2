/*
 * Extends the same-named API service interface with a getter that returns an IFunctionProvider.
 */
package com.vellelia.scm.yigo.extend.function;

import com.vellelia.yigo.parser.IFunctionProvider;

public interface IFunctionProviderService extends com.vellelia.scm.yigo.api.service.function.IFunctionProviderService {

    public IFunctionProvider getFunctionProvider();

}
