// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaFormList {

	private final List<MetaFormProfile> list = new ArrayList<>();

	public void add(MetaFormProfile profile) {
		list.add(profile);
	}

	public int size() {
		return list.size();
	}

	public MetaFormProfile get(int index) {
		return list.get(index);
	}

	public Iterator<MetaFormProfile> iterator() {
		return list.iterator();
	}
}
