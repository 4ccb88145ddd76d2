// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.document;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

/**
 * Loads a document: the main table's row by OID, the other tables' rows by SOID.
 */
public class LoadData {

	private final String dataObjectKey;

	private final long oid;

	public LoadData(String dataObjectKey, long oid) {
		this.dataObjectKey = dataObjectKey;
		this.oid = oid;
	}

	public Document load(DefaultContext context, Object filterMap) throws Throwable {
		MetaDataObject dataObject = context.getVE().getMetaFactory().getDataObject(dataObjectKey);
		Document document = new Document(dataObject, oid);
		for (MetaTable table : dataObject.getTableCollection()) {
			boolean main = table == dataObject.getMainTable();
			DataTable rows = context.getDBManager().execPrepareQuery("select * from " + table.getBindingDBTableName()
					+ " where " + (main ? "OID" : "SOID") + "=?", oid);
			DataTable target = document.get(table.getKey());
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
