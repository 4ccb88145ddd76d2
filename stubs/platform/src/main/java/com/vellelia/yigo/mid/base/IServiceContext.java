// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.struct.env.Env;
import com.vellelia.yigo.tools.ve.VE;

public interface IServiceContext {

	VE getVE();

	Env getEnv();

	void commit() throws Throwable;

	void rollback() throws Throwable;

	void close() throws Throwable;
}
