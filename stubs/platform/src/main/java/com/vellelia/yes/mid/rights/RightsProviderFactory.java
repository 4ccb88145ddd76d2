// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

import com.vellelia.yes.struct.rights.DictRights;
import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Rights are not kept here: every user has all dictionary and entry rights.
 */
public abstract class RightsProviderFactory {

	private static RightsProviderFactory instance;

	public static RightsProviderFactory getInstance() {
		return instance;
	}

	public static void setInstance(RightsProviderFactory factory) {
		instance = factory;
	}

	public IRightsProvider newRightsProvider(DefaultContext context) {
		return new IRightsProvider() {

			@Override
			public DictRights getDictRights(String itemKey) {
				return new DictRights(true);
			}

			@Override
			public EntryRights getEntryRights() {
				return new EntryRights(true);
			}
		};
	}
}
