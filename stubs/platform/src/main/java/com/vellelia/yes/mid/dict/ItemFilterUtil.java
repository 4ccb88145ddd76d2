// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.dict;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yes.tools.dic.filter.BaseItemFilter;
public class ItemFilterUtil {

	public static PrepareSQL getFilterSQL(DefaultContext arg0, BaseItemFilter arg1) {
		return null;
	}
}
