// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.io.doc.util;

import com.vellelia.yigo.meta.dataobject.MetaParameterCollection;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.document.FilterMap;
import com.vellelia.yigo.struct.document.TableFilterDetail;
import com.vellelia.yes.tools.preparesql.PrepareSQL;

import java.util.ArrayList;

/**
 * Table filters are the field values of a TableFilterDetail; nothing else filters a table here.
 */
public class TableFilterUtil {

	public static TableFilterDetail dealTableFilter(DefaultContext context, FilterMap filterMap, MetaTable metaTable,
			TableFilterDetail detail) {
		return detail;
	}

	public static PrepareSQL getTableFilter(DefaultContext context, MetaTable metaTable, TableFilterDetail detail) {
		return null;
	}

	public static ArrayList<Object> evalParas(DefaultContext context, MetaParameterCollection parameters) {
		return new ArrayList<>();
	}
}
