// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.util;

import com.vellelia.yigo.common.def.JavaDataType;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

public class TypeUtil {

	public static int getType(Object value) {
		if (value instanceof Document) {
			return JavaDataType.USER_DOCUMENT;
		}
		return value instanceof DataTable ? JavaDataType.USER_DATATABLE : -1;
	}
}
