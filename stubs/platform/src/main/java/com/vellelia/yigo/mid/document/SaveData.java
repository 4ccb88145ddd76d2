// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.document;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Saves a document: its rows replace the stored ones (main table by OID, the others by SOID). A
 * row without OID gets a new one; the other tables' rows get the document's OID as SOID.
 */
public class SaveData {

	private static final AtomicLong NEXT_OID = new AtomicLong(System.currentTimeMillis());

	private final MetaDataObject dataObject;

	private final Document document;

	public SaveData(MetaDataObject dataObject, Object filterMap, Document document) {
		this.dataObject = dataObject;
		this.document = document;
	}

	public void save(DefaultContext context) throws Throwable {
		MetaTable mainTable = dataObject.getMainTable();
		DataTable mainRows = document.get(mainTable.getKey());
		if (mainRows.size() > 0) {
			mainRows.setPos(0);
			if (mainRows.getObject("OID") == null) {
				mainRows.setObject("OID", NEXT_OID.incrementAndGet());
			}
			document.setOID(mainRows.getLong("OID"));
		}
		for (MetaTable table : dataObject.getTableCollection()) {
			boolean main = table == mainTable;
			if (!document.isNew()) {
				context.getDBManager().execPrepareUpdate("delete from " + table.getBindingDBTableName() + " where "
						+ (main ? "OID" : "SOID") + "=?", document.getOID());
			}
			DataTable rows = document.get(table.getKey());
			for (int i = 0; i < rows.size(); i++) {
				rows.setPos(i);
				if (!main) {
					rows.setObject("SOID", document.getOID());
					if (rows.getObject("OID") == null) {
						rows.setObject("OID", NEXT_OID.incrementAndGet());
					}
				}
				List<String> names = new ArrayList<>();
				List<Object> values = new ArrayList<>();
				for (String column : rows.getColumns()) {
					names.add(table.get(column).getBindingDBColumnName());
					values.add(rows.getObject(column));
				}
				context.getDBManager().execPrepareUpdate("insert into " + table.getBindingDBTableName() + " ("
						+ String.join(",", names) + ") values (" + String.join(",", java.util.Collections.nCopies(names.size(), "?"))
						+ ")", values);
			}
		}
		document.setNotNew();
	}
}
