// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.dict;

import com.vellelia.yigo.struct.dict.ItemData;

import org.json.JSONObject;

public class ItemDataUtil {

	/**
	 * An ItemData as given, or read from {itemKey, oid}; null for anything else.
	 */
	public static ItemData getItemData(Object value) {
		if (value instanceof ItemData) {
			return (ItemData) value;
		}
		if (value == null || value.toString().trim().isEmpty()) {
			return null;
		}
		JSONObject json = new JSONObject(value.toString());
		return new ItemData(json.optString("itemKey"), json.optLong("oid"));
	}
}
