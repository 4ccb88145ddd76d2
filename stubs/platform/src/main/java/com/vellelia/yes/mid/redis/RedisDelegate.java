// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.redis;

import com.vellelia.yes.tools.cache.ICacheDelegate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisDelegate implements ICacheDelegate {

	private final JedisPool pool;

	public RedisDelegate(JedisPool pool) {
		this.pool = pool;
	}

	public Jedis getJedis() {
		return pool.getResource();
	}
}
