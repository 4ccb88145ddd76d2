// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.auth;

import com.vellelia.yigo.mid.base.DefaultContext;

public interface IChangePWDProcess {

	void success(DefaultContext context) throws Throwable;

	void failed(DefaultContext context, Throwable e) throws Throwable;
}
