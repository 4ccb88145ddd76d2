// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.midsetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaSchemaProvider {

	private final List<MetaDataObjectProvider> providers = new ArrayList<>();

	public Iterator<MetaDataObjectProvider> iterator() {
		return providers.iterator();
	}
}
