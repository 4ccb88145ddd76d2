// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.document;

import com.vellelia.yigo.meta.dataobject.MetaOIDFilter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * What to load: the OID, the type (1: by the table filters) and one TableFilterDetail per table.
 * JSON: {oid, type, filters: {tableKey: {fieldValues: {...}}}}.
 */
public class FilterMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private long oid = -1;

	private int type = 1;

	private boolean loadInMid;

	private MetaOIDFilter oidFilter;

	public void setOID(long oid) {
		this.oid = oid;
	}

	public long getOID() {
		return oid;
	}

	public int getType() {
		return type;
	}

	public void setLoadInMid(boolean loadInMid) {
		this.loadInMid = loadInMid;
	}

	public MetaOIDFilter getOIDFilter() {
		return oidFilter;
	}

	public void setOIDFilter(MetaOIDFilter oidFilter) {
		this.oidFilter = oidFilter;
	}

	public void fromJSON(JSONObject json) {
		oid = json.optLong("oid", oid);
		type = json.optInt("type", type);
		JSONObject filters = json.optJSONObject("filters");
		if (filters != null) {
			for (String key : filters.keySet()) {
				TableFilterDetail detail = new TableFilterDetail(key);
				detail.fromJSON(filters.getJSONObject(key));
				put(key, detail);
			}
		}
	}
}
