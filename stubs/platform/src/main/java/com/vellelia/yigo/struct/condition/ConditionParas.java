// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.condition;

import org.json.JSONObject;

/**
 * Query conditions sent by a client: {conditionFormKey, ...}.
 */
public class ConditionParas {

	private String conditionFormKey;

	private JSONObject json = new JSONObject();

	public void fromJSON(JSONObject json) {
		this.json = json;
		this.conditionFormKey = json.optString("conditionFormKey", null);
	}

	public String getConditionFormKey() {
		return conditionFormKey;
	}

	public JSONObject toJSON() {
		return json;
	}
}
