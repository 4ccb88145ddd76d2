// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.session;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.session.ICacheFactory;

public class RedisSessionCacheFactory implements ICacheFactory {

	public RedisSessionCacheFactory(IMetaFactory metaFactory) {
	}
}
