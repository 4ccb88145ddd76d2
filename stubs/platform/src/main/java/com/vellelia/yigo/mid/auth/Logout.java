// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.auth;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;

/**
 * Removes the session of the context's client ID.
 */
public class Logout {

	public void doLogout(DefaultContext ctx) throws Throwable {
		String clientID = ctx.getEnv().getClientID();
		if (clientID != null) {
			SessionInfoProviderHolder.getProvider(1).getSessionInfoMap().remove(clientID);
			SessionInfoProviderHolder.getProvider(2).getSessionInfoMap().remove(clientID);
		}
	}
}
