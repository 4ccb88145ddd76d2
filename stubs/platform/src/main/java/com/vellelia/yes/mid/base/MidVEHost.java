// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.tools.ve.VE;

public class MidVEHost {

	private final DefaultContext context;

	private VE ve;

	public MidVEHost(DefaultContext context) {
		this.context = context;
	}

	public void setVE(VE ve) {
		this.ve = ve;
	}

	public VE getVE() {
		return ve;
	}
}
