// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.simple;

import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.cache.ICacheFactory;
import com.vellelia.yigo.cache.MapCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named caches kept in memory; asking again for a name gives the same cache.
 */
public class SimpleCacheFactory implements ICacheFactory {

	private final Map<String, ICache<?>> caches = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	@Override
	public <T> ICache<T> createCache(String name) {
		return (ICache<T>) caches.computeIfAbsent(name, k -> new MapCache<>());
	}
}
