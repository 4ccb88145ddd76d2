package com.vellelia.scm.yigo.extend.function;

import com.vellelia.yigo.parser.IFunctionProvider;

/**
 * Implemented to contribute formula functions; may return null to contribute none.
 */
public interface IFunctionProviderService {

    public IFunctionProvider getFunctionProvider();

}
