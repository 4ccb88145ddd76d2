// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.struct;

/**
 * The older name of the string-keyed map; it goes wherever the runtime's map goes.
 */
public class StringHashMap<V> extends com.vellelia.yigo.common.struct.StringHashMap<V> {

	private static final long serialVersionUID = 1L;
}
