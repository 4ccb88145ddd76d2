// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.parser;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.parser.IExecutor;

public abstract class BaseMidFunctionImpl {

	public abstract Object evalImpl(String name, DefaultContext context, Object[] args, IExecutor executor)
			throws Throwable;
}
