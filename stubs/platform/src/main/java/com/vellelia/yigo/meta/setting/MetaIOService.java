// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.setting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaIOService {

	private final List<MetaIOProvider> providers = new ArrayList<>();

	public Iterator<MetaIOProvider> iterator() {
		return providers.iterator();
	}
}
