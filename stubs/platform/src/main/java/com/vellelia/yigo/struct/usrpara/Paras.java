// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.usrpara;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Paras {

	private final Map<String, Object> values = new HashMap<>();

	public void fromJSON(JSONObject json) {
		for (String key : json.keySet()) {
			values.put(key, json.get(key));
		}
	}

	public Object get(String key) {
		return values.get(key);
	}
}
