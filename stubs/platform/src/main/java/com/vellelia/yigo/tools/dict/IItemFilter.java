// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.tools.dict;

import org.json.JSONObject;

public interface IItemFilter {

	void fromJSON(JSONObject json);
}
