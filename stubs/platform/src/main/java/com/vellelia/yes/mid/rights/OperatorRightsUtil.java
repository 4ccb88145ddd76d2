// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yigo.tools.ve.VE;

public class OperatorRightsUtil {

	/**
	 * Every user has all dictionary rights here, so no rows are excluded.
	 */
	public static PrepareSQL getDictRightSQL(VE ve, String itemKey) {
		PrepareSQL sql = new PrepareSQL();
		sql.setSQL("select OID from " + ve.getMetaFactory().getDataObject(itemKey).getMainTable().getBindingDBTableName());
		return sql;
	}
}
