/*
 * Runs the same Redis operations on connections from the delegate. Each method takes its own Jedis
 * from the delegate and closes it through try-with-resources before returning. No connection is
 * held between calls, and the connection is still closed when a command throws.
 */
package com.vellelia.scm.yigo.extend.utils.redis.impl;

import com.vellelia.scm.yigo.extend.utils.redis.RedisOperate;
import com.vellelia.yes.mid.redis.RedisDelegate;

import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

public class RedisOperateImpl implements RedisOperate {

    private RedisDelegate redisDelegate;

    public RedisOperateImpl(RedisDelegate redisDelegate) {
        this.redisDelegate = redisDelegate;
    }

    @Override
    public void incr(String key, long timeout) {
        try (Jedis jedis = redisDelegate.getJedis()) {
            // A missing key counts as 0 before INCR, and EXPIRE runs as a separate command
            // afterwards, restarting the timeout on each call.
            jedis.incr(key);
            jedis.expire(key, timeout);
        }
    }

    @Override
    public void setString(String key, long timeout, String value) {
        try (Jedis jedis = redisDelegate.getJedis()) {
            jedis.setex(key, timeout, value);
        }
    }

    @Override
    public String getString(String key) {
        try (Jedis jedis = redisDelegate.getJedis()) {
            return jedis.get(key);
        }
    }

    @Override
    public void remove(String key) {
        try (Jedis jedis = redisDelegate.getJedis()) {
            jedis.del(key);
        }
    }

    @Override
    public boolean exists(String key) {
        try (Jedis jedis = redisDelegate.getJedis()) {
            return jedis.exists(key);
        }
    }

    @Override
    public boolean setStringIfAbsent(String key, long timeout, String value) {
        try (Jedis jedis = redisDelegate.getJedis()) {
            // Returns true only for the caller that created the key, with its expiry set in the same
            // command; a key that already exists is left with its value and expiry unchanged.
            return "OK".equals(jedis.set(key, value, SetParams.setParams().nx().ex(timeout)));
        }
    }

    @Override
    public Set<String> keys(String pattern) {
        try (Jedis jedis = redisDelegate.getJedis()) {
            // The returned set is built from the reply before the connection closes, so callers
            // can still use it afterwards.
            return jedis.keys(pattern);
        }
    }
}
