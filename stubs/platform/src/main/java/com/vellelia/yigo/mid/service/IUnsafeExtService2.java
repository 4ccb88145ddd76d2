// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.service;

import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.mid.base.DefaultContext;

public interface IUnsafeExtService2 {

	Object doCmd(DefaultContext context, StringHashMap<Object> args) throws Throwable;
}
