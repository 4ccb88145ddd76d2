// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.start;

import com.vellelia.yigo.mid.base.DefaultContext;

public interface IStartListener {

	void invoke(DefaultContext context) throws Throwable;
}
