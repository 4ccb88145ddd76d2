/*
 * Obtains a RedisOperate from the platform cache by reading private fields through reflection. It
 * reads "proxy" on the factory, "delegate" on that proxy, and for clusters "cluster" on the
 * delegate. A single-node delegate is wrapped in RedisOperateImpl. A cluster delegate has its
 * JedisCluster wrapped in RedisClusterOperateImpl. sessionCache chooses between the session cache
 * factory and the general one.
 */
package com.vellelia.scm.yigo.extend.utils;

import com.vellelia.scm.yigo.extend.utils.redis.RedisOperate;
import com.vellelia.scm.yigo.extend.utils.redis.impl.RedisClusterOperateImpl;
import com.vellelia.scm.yigo.extend.utils.redis.impl.RedisOperateImpl;
import com.vellelia.yes.mid.redis.RedisCacheProxy;
import com.vellelia.yes.mid.redis.RedisClusterDelegate;
import com.vellelia.yes.mid.redis.RedisDelegate;
import com.vellelia.yes.tools.cache.ICacheDelegate;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICacheFactory;
import com.vellelia.yigo.mid.session.SessionCacheFactory;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.reflect.ReflectUtils;

import redis.clients.jedis.JedisCluster;

public class RedisUtils {

	public static RedisOperate getRedisOperate(boolean sessionCache) throws CommonException {
		Object cacheFactory = sessionCache ? SessionCacheFactory.getInstance() : CacheFactory.getInstance();
		// Either factory interface is accepted, because the two flags lead to different factory
		// types.
		if (!(cacheFactory instanceof ICacheFactory) && !(cacheFactory instanceof com.vellelia.yigo.mid.session.ICacheFactory)) {
			throw new CommonException("非Redis工厂");
		}
		// The field names and casts assume the factory's internals. A renamed field or a different
		// proxy type fails here at runtime.
		RedisCacheProxy redisCacheProxy = (RedisCacheProxy) ReflectUtils.getFieldValue(cacheFactory, "proxy");
		ICacheDelegate cacheDelegate = (ICacheDelegate) ReflectUtils.getFieldValue(redisCacheProxy, "delegate");
		RedisOperate redisOperate = null;
		if (cacheDelegate instanceof RedisDelegate) {
			redisOperate = new RedisOperateImpl((RedisDelegate) cacheDelegate);
		} else if (cacheDelegate instanceof RedisClusterDelegate) {
			JedisCluster jedisCluster = (JedisCluster) ReflectUtils.getFieldValue(cacheDelegate, "cluster");
			redisOperate = new RedisClusterOperateImpl(jedisCluster);    
		}
		// A delegate of any other class is rejected, and the message names its class.
		if (redisOperate == null) {
			throw new CommonException("Redis代理类'" + cacheDelegate.getClass().getName() + "'不支持");
		}
		return redisOperate;
	}
	
}
