// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.condition;

public class CompConditionItem implements IConditionItem {

	public int getLeftBrac() {
		return 0;
	}

	public String getTableKey() {
		return null;
	}

	public String getColumnKey() {
		return null;
	}

	public int getSign() {
		return 0;
	}

	public int getType() {
		return 0;
	}

	public Object getValue() {
		return null;
	}

	public int getRightBrac() {
		return 0;
	}

	public int getLogical() {
		return 0;
	}

	public String getKey() {
		return null;
	}

	public String getItemKey() {
		return null;
	}

	public int getStateMask() {
		return 0;
	}

	public org.json.JSONObject getFilter() {
		return null;
	}
}
