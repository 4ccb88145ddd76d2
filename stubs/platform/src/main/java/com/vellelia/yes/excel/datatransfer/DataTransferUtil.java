// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.datatransfer;

import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.tools.ve.VE;

public class DataTransferUtil {

	/**
	 * The value of the column in the current row, as exported (no display conversion here).
	 */
	public static Object convertFieldValue(VE ve, MetaForm metaForm, int controlType, Object properties,
			DataTable dataTable, String columnKey) {
		return dataTable.getObject(columnKey);
	}
}
