// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.redis;

import com.vellelia.yes.tools.cache.ICacheDelegate;

public class RedisCacheProxy {

	private final ICacheDelegate delegate;

	public RedisCacheProxy(ICacheDelegate delegate) {
		this.delegate = delegate;
	}
}
