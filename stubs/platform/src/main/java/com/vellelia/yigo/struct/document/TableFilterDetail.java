// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.document;

import com.vellelia.yigo.meta.dataobject.MetaTableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Field values and parameter values that filter one table.
 */
public class TableFilterDetail {

	private final String tableKey;

	private final Map<String, Object> fieldValues = new HashMap<>();

	private ArrayList<Object> paraValues;

	public TableFilterDetail(String tableKey) {
		this.tableKey = tableKey;
	}

	public void fromJSON(JSONObject json) {
		JSONObject fields = json.optJSONObject("fieldValues");
		if (fields != null) {
			for (String key : fields.keySet()) {
				fieldValues.put(key, fields.get(key));
			}
		}
	}

	public MetaTableSource getSource() {
		return null;
	}

	public boolean containFieldValue(String key) {
		return fieldValues.containsKey(key);
	}

	public Object getFieldValue(String key) {
		return fieldValues.get(key);
	}

	public void setParaValues(ArrayList<Object> paraValues) {
		this.paraValues = paraValues;
	}

	public ArrayList<Object> getParaValues() {
		return paraValues;
	}
}
