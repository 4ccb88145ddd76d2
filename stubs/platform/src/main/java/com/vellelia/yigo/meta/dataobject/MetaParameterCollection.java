// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

import java.util.Iterator;
public class MetaParameterCollection {

	public Iterator<MetaParameter> iterator() {
		return null;
	}
}
