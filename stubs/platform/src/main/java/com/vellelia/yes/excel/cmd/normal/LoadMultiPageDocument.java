// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.cmd.normal;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.document.FilterMap;

/**
 * Loads a form's document again: the main table's row of the filter's OID (all rows when the OID
 * is not set), the other tables by SOID.
 */
public class LoadMultiPageDocument {

	private final DefaultContext context;

	private final FilterMap filterMap;

	public LoadMultiPageDocument(DefaultContext context, FilterMap filterMap, ConditionParas conditionParas) {
		this.context = context;
		this.filterMap = filterMap;
	}

	public Document reloadDocument(MetaForm metaForm) throws Throwable {
		MetaDataObject dataObject = metaForm.getDataSource().getDataObject();
		long oid = filterMap == null ? -1 : filterMap.getOID();
		Document document = new Document(dataObject, oid);
		for (MetaTable table : dataObject.getTableCollection()) {
			boolean main = table == dataObject.getMainTable();
			String sql = "select * from " + table.getBindingDBTableName();
			DataTable rows;
			if (oid > 0) {
				rows = context.getDBManager().execPrepareQuery(sql + " where " + (main ? "OID" : "SOID") + "=?", oid);
			} else if (main) {
				rows = context.getDBManager().execPrepareQuery(sql);
			} else {
				continue;
			}
			DataTable target = document.get(table.getKey());
			if (main && oid > 0 && rows.first() && rows.getColumns().stream().anyMatch("VERID"::equalsIgnoreCase)) {
				document.setVERID(rows.getInt("VERID"));
			}
			rows.beforeFirst();
			while (rows.next()) {
				target.append();
				for (String column : target.getColumns()) {
					target.setObject(column, rows.getObject(table.get(column).getBindingDBColumnName()));
				}
			}
			target.first();
		}
		return document;
	}
}
