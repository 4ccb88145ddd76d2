// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Rights are not kept here: every operator and every role has all entry rights.
 */
public class MidRightsProxyFactory {

	private static final MidRightsProxyFactory INSTANCE = new MidRightsProxyFactory();

	private static final IRightsProxy ALL_RIGHTS = id -> new EntryRights(true);

	public static MidRightsProxyFactory getInstance() {
		return INSTANCE;
	}

	public IRightsProxy createOperatorRightsProxy(DefaultContext context) {
		return ALL_RIGHTS;
	}

	public IRightsProxy createRoleRightsProxy(DefaultContext context) {
		return ALL_RIGHTS;
	}
}
