/*
 * Exposes one IFunctionProvider through a single accessor that implementations supply.
 */
package com.vellelia.scm.yigo.api.service.function;

import com.vellelia.yigo.parser.IFunctionProvider;

public interface IFunctionProviderService {

    IFunctionProvider getFunctionProvider();
    
}
