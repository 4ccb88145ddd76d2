// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

/**
 * Entry rights of an operator or a role: the entry paths saved for it in table SYS_EntryRights
 * (SetRightsService/SaveEntryRights), or all entries when none are saved.
 */
public class MidRightsProxyFactory {

	private static final MidRightsProxyFactory INSTANCE = new MidRightsProxyFactory();

	public static MidRightsProxyFactory getInstance() {
		return INSTANCE;
	}

	public IRightsProxy createOperatorRightsProxy(DefaultContext context) {
		return id -> load(context, "OperatorID", id);
	}

	public IRightsProxy createRoleRightsProxy(DefaultContext context) {
		return id -> load(context, "RoleID", id);
	}

	private static EntryRights load(DefaultContext context, String column, long id) throws Throwable {
		DataTable saved = context.getDBManager().execPrepareQuery("select EntryKey from SYS_EntryRights where " + column + "=?", id);
		EntryRights rights = new EntryRights(saved.size() == 0);
		for (saved.beforeFirst(); saved.next();) {
			rights.getRightsList().add(saved.getString("EntryKey"));
		}
		return rights;
	}
}
