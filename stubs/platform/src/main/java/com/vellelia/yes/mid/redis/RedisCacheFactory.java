// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.redis;

import com.vellelia.yes.common.util.SerializeUtil;
import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.cache.ICacheFactory;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.session.RedisSessionCacheFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * App caches in Redis (the REDIS setting of core.properties): a cache is a Redis hash named as the
 * cache, its keys and values Java-serialized, so every node that shares the server sees them.
 */
public class RedisCacheFactory implements ICacheFactory {

	private final JedisPool pool;

	public RedisCacheFactory(IMetaFactory metaFactory) {
		pool = RedisSessionCacheFactory.createPool();
	}

	@Override
	public <T> ICache<T> createCache(String name) {
		return new RedisCache<>(name.getBytes(StandardCharsets.UTF_8));
	}

	private class RedisCache<T> implements ICache<T> {

		private final byte[] name;

		RedisCache(byte[] name) {
			this.name = name;
		}

		@Override
		public void put(String key, T value) {
			try (Jedis jedis = pool.getResource()) {
				jedis.hset(name, SerializeUtil.serialize(key), SerializeUtil.serialize(value));
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get(String key) {
			try (Jedis jedis = pool.getResource()) {
				byte[] value = jedis.hget(name, SerializeUtil.serialize(key));
				return (T) SerializeUtil.unSerialize(value);
			}
		}

		@Override
		public Set<String> getKeys() {
			Set<String> keys = new HashSet<>();
			try (Jedis jedis = pool.getResource()) {
				for (byte[] key : jedis.hkeys(name)) {
					keys.add((String) SerializeUtil.unSerialize(key));
				}
			}
			return keys;
		}

		@Override
		public void remove(String key) {
			try (Jedis jedis = pool.getResource()) {
				jedis.hdel(name, SerializeUtil.serialize(key));
			}
		}

		@Override
		public void removeAll(List<String> keys) {
			keys.forEach(this::remove);
		}
	}
}
