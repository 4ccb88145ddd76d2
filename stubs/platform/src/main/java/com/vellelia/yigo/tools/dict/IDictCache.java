// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.tools.dict;

import com.vellelia.yigo.struct.dict.Item;

import java.util.List;

public interface IDictCache {

	Item locate(String itemKey, String fieldKey, Object value, Object filter, Object root, int stateMask,
			Object filterValues, Object context) throws Throwable;

	Item getItem(String itemKey, long oid) throws Throwable;

	void updateCache(String itemKey, long oid) throws Throwable;

	void refreshItems(String itemKey, List<Long> oids) throws Throwable;
}
