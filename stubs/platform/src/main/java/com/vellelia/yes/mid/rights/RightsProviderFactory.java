// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

import com.vellelia.yes.struct.rights.DictRights;
import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.rights.DictRightsSQLBuilder;

/**
 * Rights are not kept here: every user has all dictionary and entry rights, unless a dictionary
 * rights builder is set (a node that asks the master): then a dictionary's rights are the items
 * that the builder lists.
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
			public DictRights getDictRights(String itemKey) throws Throwable {
				IDictRightsSQL builder = DictRightsSQLBuilder.getBuilder();
				if (builder == null) {
					return new DictRights(true);
				}
				IDictRightsSQL rightsSQL = builder.newInstance();
				rightsSQL.setVE(context.getVE());
				rightsSQL.setItemKey(itemKey);
				rightsSQL.getSQL();
				return new DictRights(rightsSQL.getParas());
			}

			@Override
			public EntryRights getEntryRights() {
				return new EntryRights(true);
			}
		};
	}
}
