// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.dict;

import com.vellelia.yes.tools.dic.item.DictItemCacheFactory;

public class MidDictItemCacheFactory extends DictItemCacheFactory {
}
