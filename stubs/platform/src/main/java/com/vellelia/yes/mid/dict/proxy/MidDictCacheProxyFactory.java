// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.dict.proxy;

import com.vellelia.yes.mid.dict.DictCacheProxyFactory;

public class MidDictCacheProxyFactory extends DictCacheProxyFactory {
}
