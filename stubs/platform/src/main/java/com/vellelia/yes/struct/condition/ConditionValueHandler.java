// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.condition;

import com.vellelia.yigo.struct.condition.ConditionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the bind values of the condition items, by tag or item key.
 */
public class ConditionValueHandler {

	private final List<ConditionItemValue> items = new ArrayList<>();

	public void addItem(ConditionItemValue item) {
		items.add(item);
	}

	public List<Object> getValuesByTag(String tag) {
		List<Object> values = new ArrayList<>();
		for (ConditionItemValue item : items) {
			if (item.getItem() instanceof ConditionItem && tag.equals(((ConditionItem) item.getItem()).getTag())) {
				values.addAll(item.getValues());
			}
		}
		return values;
	}

	public List<Object> getValuesByItemKey(String key) {
		List<Object> values = new ArrayList<>();
		for (ConditionItemValue item : items) {
			if (item.getItem() instanceof ConditionItem && key.equals(((ConditionItem) item.getItem()).getKey())) {
				values.addAll(item.getValues());
			}
		}
		return values;
	}

	public List<Object> getValuesByHighItemIndex(int index) {
		return index < items.size() ? items.get(index).getValues() : new ArrayList<>();
	}
}
