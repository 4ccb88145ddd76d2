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
		return load(context, context.getVE().getMetaFactory().getDataObject(dataObjectKey), oid, false);
	}

	/**
	 * The document of the OID: the main table's row by OID, the other tables' rows by SOID. Without
	 * an OID (0 or less) the document is empty, or holds every row of the main table when
	 * allMainRows is set.
	 */
	public static Document load(DefaultContext context, MetaDataObject dataObject, long oid, boolean allMainRows)
			throws Throwable {
		Document document = new Document(dataObject, oid);
		for (MetaTable table : dataObject.getTableCollection()) {
			boolean main = table == dataObject.getMainTable();
			String sql = "select * from " + table.getBindingDBTableName();
			DataTable rows;
			if (oid > 0) {
				rows = context.getDBManager().execPrepareQuery(sql + " where " + (main ? "OID" : "SOID") + "=?", oid);
			} else if (main && allMainRows) {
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
