/*
 * Service entry returning a new LogMidFuncRegistry on each call, so this module's mid-layer
 * functions get provided.
 */
package com.vellelia.scm.yigo.accesslog.provider;

import com.vellelia.scm.yigo.api.service.function.IFunctionProviderService;
import com.vellelia.yigo.parser.IFunctionProvider;

/**
 * 中间层函数注册服务。
 *
 */
public class LogMidFuncRegistryService implements IFunctionProviderService {

	@Override
	public IFunctionProvider getFunctionProvider() {
		return new LogMidFuncRegistry();
	}

}
