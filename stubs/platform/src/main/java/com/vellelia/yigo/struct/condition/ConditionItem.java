// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.condition;

import com.vellelia.yigo.meta.common.MetaCondition;
/**
 * Every getter returns a fixed value (null, 0 or false), whatever the condition.
 */
public class ConditionItem implements IConditionItem {

	public int getCondSign() {
		return 0;
	}

	public String getTarget() {
		return null;
	}

	public String getColumnKey() {
		return null;
	}

	public int getType() {
		return 0;
	}

	public Object getValue() {
		return null;
	}

	public String getKey() {
		return null;
	}

	public String getImpl() {
		return null;
	}

	public MetaCondition getMetaObject() {
		return null;
	}

	public boolean isOnlyDate() {
		return false;
	}

	public String getTag() {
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
