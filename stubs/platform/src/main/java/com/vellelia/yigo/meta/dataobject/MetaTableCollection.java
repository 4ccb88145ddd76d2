// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaTableCollection implements Iterable<MetaTable> {

	private final List<MetaTable> tables = new ArrayList<>();

	public void add(MetaTable table) {
		tables.add(table);
	}

	@Override
	public Iterator<MetaTable> iterator() {
		return tables.iterator();
	}

	public int size() {
		return tables.size();
	}

	public MetaTable get(int index) {
		return tables.get(index);
	}

	public MetaTable get(String key) {
		for (MetaTable table : tables) {
			if (table.getKey().equals(key)) {
				return table;
			}
		}
		return null;
	}
}
