// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.condition;

import org.json.JSONObject;

public interface IConditionItem {

	Object getValue();

	String getItemKey();

	int getStateMask();

	JSONObject getFilter();

	int getType();
}
