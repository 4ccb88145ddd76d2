// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaDataObjectList {

	private final List<MetaDataObjectProfile> list = new ArrayList<>();

	public void add(MetaDataObjectProfile profile) {
		list.add(profile);
	}

	public void remove(String key) {
		list.removeIf(profile -> profile.getKey().equals(key));
	}

	public int size() {
		return list.size();
	}

	public MetaDataObjectProfile get(int index) {
		return list.get(index);
	}

	public MetaDataObjectProfile get(String key) {
		for (MetaDataObjectProfile profile : list) {
			if (profile.getKey().equals(key)) {
				return profile;
			}
		}
		return null;
	}

	public Iterator<MetaDataObjectProfile> iterator() {
		return list.iterator();
	}
}
