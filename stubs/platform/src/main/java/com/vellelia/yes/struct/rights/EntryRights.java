// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.rights;

import com.vellelia.yigo.common.json.JSONSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All entries, or only the entries whose paths are listed. JSON: {allRights, entryKeys: [...]}.
 */
public class EntryRights implements JSONSerializable {

	private boolean allRights;

	private final List<String> rightsList = new ArrayList<>();

	public EntryRights() {
		this(false);
	}

	public EntryRights(boolean allRights) {
		this.allRights = allRights;
	}

	public boolean hasAllRights() {
		return allRights;
	}

	public boolean hasEntryRights(String path) {
		return allRights || rightsList.contains(path);
	}

	/**
	 * The listed entry paths; callers may change them in place.
	 */
	public List<String> getRightsList() {
		return rightsList;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("allRights", allRights);
		json.put("entryKeys", new JSONArray(rightsList));
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		allRights = json.optBoolean("allRights");
		rightsList.clear();
		JSONArray keys = json.optJSONArray("entryKeys");
		for (int i = 0; keys != null && i < keys.length(); i++) {
			rightsList.add(keys.getString(i));
		}
	}
}
