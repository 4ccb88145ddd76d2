// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.util;

import com.vellelia.yes.mid.base.DefaultMidVEFactory;
import com.vellelia.yigo.mid.base.DefaultContext;

public class ContextBuilder {

	public static DefaultContext create() {
		return new DefaultContext(new DefaultMidVEFactory().createVE());
	}
}
