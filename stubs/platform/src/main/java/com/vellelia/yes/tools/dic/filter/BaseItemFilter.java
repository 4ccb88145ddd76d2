// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.dic.filter;

import com.vellelia.yigo.tools.dict.IItemFilter;

import org.json.JSONObject;

/**
 * An item filter as the client sends it; not applied here.
 */
public class BaseItemFilter implements IItemFilter {

	private JSONObject json = new JSONObject();

	@Override
	public void fromJSON(JSONObject json) {
		this.json = json;
	}
}
