// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.service;

import com.vellelia.yigo.mid.base.IServiceContext;

import java.util.Map;

public interface ICustomCmd {

	Object doCmd(IServiceContext context, Map<String, Object> args) throws Throwable;
}
