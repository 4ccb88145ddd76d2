// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.service;

import java.util.ArrayList;
import com.vellelia.yigo.mid.base.DefaultContext;

public interface IUnsafeExtService {

	Object doCmd(DefaultContext context, ArrayList<Object> args) throws Throwable;
}
