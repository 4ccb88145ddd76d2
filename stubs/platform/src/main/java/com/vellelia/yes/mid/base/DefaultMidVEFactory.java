// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.tools.ve.VE;

public class DefaultMidVEFactory {

	private String host;

	private String port;

	public DefaultMidVEFactory() {
	}

	public DefaultMidVEFactory(String host, String port) {
		this.host = host;
		this.port = port;
	}

	public VE createVE() {
		return new VE(MetaFactory.getGlobalInstance(), CoreSetting.getInstance().getDSNCollection().getDefaultDSN());
	}
}
