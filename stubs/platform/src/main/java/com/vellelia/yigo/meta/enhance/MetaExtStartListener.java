// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.enhance;

import java.util.ArrayList;
import java.util.List;

public class MetaExtStartListener {

	private final List<MetaStartListener> list = new ArrayList<>();

	public void add(MetaStartListener listener) {
		list.add(listener);
	}

	public int size() {
		return list.size();
	}

	public MetaStartListener get(int index) {
		return list.get(index);
	}
}
