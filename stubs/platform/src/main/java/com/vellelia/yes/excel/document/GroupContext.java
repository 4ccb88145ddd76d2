// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.document;

import java.util.HashMap;
import java.util.Map;

public class GroupContext {

	private Map<String, Integer> definitionMap = new HashMap<>();

	private final Map<Integer, String> displayValues = new HashMap<>();

	public void addDefinition(int level, String definition) {
		definitionMap.put(definition, level);
	}

	public void setDefinitionMap(Map<String, Integer> definitionMap) {
		this.definitionMap = definitionMap;
	}

	public Integer getGroupLevel(String definition) {
		return definitionMap.get(definition);
	}

	public void putDisplayValue(int cellIndex, String value) {
		displayValues.put(cellIndex, value);
	}

	public String getDisplayValue(int cellIndex) {
		return displayValues.get(cellIndex);
	}
}
