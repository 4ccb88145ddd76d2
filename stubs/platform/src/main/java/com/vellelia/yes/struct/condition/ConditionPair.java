// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.condition;

import com.vellelia.yigo.struct.condition.ConditionItem;
public class ConditionPair {

	public ConditionItem getItem() {
		return null;
	}

	public ConditionItem getHead() {
		return null;
	}

	public ConditionItem getTail() {
		return null;
	}
}
