// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.cmd.normal;

import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The columns a form exports per table: all columns of the table, each a text box (type 0).
 */
public class ExportExcelParas {

	private final MetaForm metaForm;

	public ExportExcelParas(DefaultContext context, MetaForm metaForm) {
		this.metaForm = metaForm;
	}

	public ArrayList<String> getColumnListByTableKey(String tableKey) {
		ArrayList<String> columns = new ArrayList<>();
		MetaTable table = metaForm.getDataSource().getDataObject().getMetaTable(tableKey);
		if (table != null) {
			for (MetaColumn column : table) {
				columns.add(column.getKey());
			}
		}
		return columns;
	}

	public HashMap<String, ExportComponentInfo> getComponentInfoByTableKey(String tableKey) {
		HashMap<String, ExportComponentInfo> infos = new HashMap<>();
		for (String column : getColumnListByTableKey(tableKey)) {
			infos.put(column, new ExportComponentInfo(0, null));
		}
		return infos;
	}
}
