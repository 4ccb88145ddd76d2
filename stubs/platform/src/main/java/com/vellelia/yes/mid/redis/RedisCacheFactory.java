// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.redis;

import com.vellelia.yes.mid.simple.SimpleCacheFactory;
import com.vellelia.yigo.meta.factory.IMetaFactory;

public class RedisCacheFactory extends SimpleCacheFactory {

	public RedisCacheFactory(IMetaFactory metaFactory) {
	}
}
