// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.struct;

import java.util.HashMap;

public class StringHashMap<V> extends HashMap<String, V> {

	private static final long serialVersionUID = 1L;
}
