// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.tools.dict;

import com.vellelia.yigo.struct.dict.Item;

/**
 * No dictionary data is kept here yet.
 */
public class DictCache implements IDictCache {

	@Override
	public Item locate(String itemKey, String fieldKey, Object value, Object filter, Object root, int stateMask,
			Object filterValues, Object context) throws Throwable {
		throw new UnsupportedOperationException("Dictionary " + itemKey + " is not available in this stand-in");
	}

	@Override
	public Item getItem(String itemKey, long oid) throws Throwable {
		throw new UnsupportedOperationException("Dictionary " + itemKey + " is not available in this stand-in");
	}
}
