// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.condition;

import com.vellelia.yigo.struct.condition.IConditionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The bind values one condition item adds.
 */
public class ConditionItemValue {

	private final IConditionItem item;

	private final List<Object> values = new ArrayList<>();

	public ConditionItemValue(IConditionItem item) {
		this.item = item;
	}

	public IConditionItem getItem() {
		return item;
	}

	public void addValue(Object value) {
		values.add(value);
	}

	public void addAll(List<Object> list) {
		values.addAll(list);
	}

	public List<Object> getValues() {
		return values;
	}
}
