// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.json;

import org.json.JSONObject;

public interface JSONSerializable {

	JSONObject toJSON() throws Throwable;

	void fromJSON(JSONObject json) throws Throwable;
}
