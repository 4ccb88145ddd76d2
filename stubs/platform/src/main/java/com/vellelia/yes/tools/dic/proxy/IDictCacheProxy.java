// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.dic.proxy;

import com.vellelia.yigo.struct.dict.Item;
import com.vellelia.yigo.struct.dict.ItemData;
import com.vellelia.yigo.tools.dict.IDictCache;
import com.vellelia.yigo.tools.dict.IItemFilter;

public interface IDictCacheProxy extends IDictCache {

	/**
	 * The item whose display columns (comma separated) hold the text.
	 */
	Item locate2(String itemKey, String displayColumns, String text, IItemFilter filter, ItemData root, int stateMask,
			String formKey, String fieldKey) throws Throwable;

	Item locate(String itemKey, String column, String text, IItemFilter filter, ItemData root, int stateMask,
			String formKey, String fieldKey) throws Throwable;
}
