// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.dic.filter;

import org.json.JSONObject;
public class BaseItemFilter {

	public void fromJSON(JSONObject arg0) {
	}
}
