// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.dict;

import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yigo.struct.dict.ItemData;

import java.util.List;

public interface IDictPolicy {

	PrepareSQL getAllChildrenSQL(ItemData itemData, int stateMask) throws Throwable;

	PrepareSQL getAllChildrenSQL(List<ItemData> itemDatas, int stateMask) throws Throwable;
}
