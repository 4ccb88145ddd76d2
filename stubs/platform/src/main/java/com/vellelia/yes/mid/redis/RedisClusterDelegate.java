// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.redis;

import com.vellelia.yes.tools.cache.ICacheDelegate;

import redis.clients.jedis.JedisCluster;

public class RedisClusterDelegate implements ICacheDelegate {

	private final JedisCluster cluster;

	public RedisClusterDelegate(JedisCluster cluster) {
		this.cluster = cluster;
	}
}
