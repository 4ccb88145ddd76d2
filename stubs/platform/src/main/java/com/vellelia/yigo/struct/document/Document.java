// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.document;

import com.vellelia.yigo.common.json.JSONSerializable;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A document: one DataTable per table of its data object. Its JSON form is the client's:
 * {oid, verid, dverid, mainTableKey, expand_data_type, table_list: [{key, columns: [{key, index}],
 * all_data_rows: [{data: [...], originaldata: [...]}]}]}; dates are written as milliseconds. Rows
 * keep no original values here: originaldata repeats data.
 */
public class Document implements JSONSerializable {

	private final MetaDataObject metaDataObject;

	private long oid;

	private int verid;

	private final Map<String, DataTable> tables = new LinkedHashMap<>();

	public Document(MetaDataObject metaDataObject, long oid) {
		this.metaDataObject = metaDataObject;
		this.oid = oid;
		if (metaDataObject != null) {
			for (MetaTable table : metaDataObject.getTableCollection()) {
				List<String> columns = new ArrayList<>();
				for (MetaColumn column : table) {
					columns.add(column.getKey());
				}
				tables.put(table.getKey(), new DataTable(columns));
			}
		}
	}

	public MetaDataObject getMetaDataObject() {
		return metaDataObject;
	}

	public long getOID() {
		return oid;
	}

	public void setOID(long oid) {
		this.oid = oid;
	}

	public int getVERID() {
		return verid;
	}

	public void setVERID(int verid) {
		this.verid = verid;
	}

	public DataTable get(String tableKey) {
		return tables.get(tableKey);
	}

	public void close() {
	}

	private boolean isNew;

	/**
	 * Marks the document new; a new document has one (empty) main row.
	 */
	public void setNew() {
		isNew = true;
		DataTable main = metaDataObject == null ? null : tables.get(metaDataObject.getMainTableKey());
		if (main != null && main.size() == 0) {
			main.append();
		}
	}

	public void setNotNew() {
		isNew = false;
	}

	public boolean isNew() {
		return isNew;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("oid", oid);
		json.put("verid", verid);
		json.put("dverid", verid);
		json.put("mainTableKey", metaDataObject == null ? "" : metaDataObject.getMainTableKey());
		json.put("expand_data_type", new JSONObject());
		JSONArray tableList = new JSONArray();
		for (Map.Entry<String, DataTable> entry : tables.entrySet()) {
			JSONObject table = new JSONObject();
			table.put("key", entry.getKey());
			JSONArray columns = new JSONArray();
			List<String> names = entry.getValue().getColumns();
			for (int i = 0; i < names.size(); i++) {
				columns.put(new JSONObject().put("key", names.get(i)).put("index", i));
			}
			table.put("columns", columns);
			JSONArray rows = new JSONArray();
			for (Object[] row : entry.getValue().getRows()) {
				JSONArray data = new JSONArray();
				JSONArray originalData = new JSONArray();
				for (Object value : row) {
					Object cell = value == null ? JSONObject.NULL : value instanceof Date ? ((Date) value).getTime() : value;
					data.put(cell);
					originalData.put(cell);
				}
				rows.put(new JSONObject().put("data", data).put("originaldata", originalData));
			}
			table.put("all_data_rows", rows);
			tableList.put(table);
		}
		json.put("table_list", tableList);
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		oid = json.optLong("oid", oid);
		verid = json.optInt("verid", verid);
		JSONArray tableList = json.optJSONArray("table_list");
		for (int t = 0; tableList != null && t < tableList.length(); t++) {
			JSONObject table = tableList.getJSONObject(t);
			DataTable dataTable = tables.get(table.getString("key"));
			if (dataTable == null) {
				continue;
			}
			JSONArray columns = table.getJSONArray("columns");
			JSONArray rows = table.getJSONArray("all_data_rows");
			dataTable.clear();
			for (int r = 0; r < rows.length(); r++) {
				JSONArray data = rows.getJSONObject(r).getJSONArray("data");
				dataTable.append();
				for (int c = 0; c < columns.length(); c++) {
					JSONObject column = columns.getJSONObject(c);
					Object value = data.opt(column.getInt("index"));
					dataTable.setObject(column.getString("key"), value == JSONObject.NULL ? null : value);
				}
			}
			dataTable.beforeFirst();
		}
	}


}
