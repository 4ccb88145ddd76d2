// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.auth.cache.simple;

import com.vellelia.yigo.mid.session.ISessionInfoMap;
import com.vellelia.yigo.mid.session.ISessionInfoProvider;
import com.vellelia.yigo.mid.session.SessionInfoMap;

public class MobileSessionInfoProvider implements ISessionInfoProvider {

	private final ISessionInfoMap map = new SessionInfoMap("mobile");

	@Override
	public ISessionInfoMap getSessionInfoMap() {
		return map;
	}
}
