// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.dict.io;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.dict.ItemData;

import java.util.List;

public interface IDictIO {

	void enabledDict(DefaultContext context, String itemKey, List<Long> oids, int enable) throws Throwable;

	List<ItemData> getChildren(DefaultContext context, String itemKey, ItemData item, int stateMask, Object filter) throws Throwable;

	List<ItemData> getParentID(DefaultContext context, String itemKey, ItemData item) throws Throwable;
}
