/*
 * Runs each Redis operation against a cluster through the JedisCluster client given at
 * construction. Each method maps straight onto a single command except incr, which sends two.
 * Timeouts are passed to the commands as seconds.
 */
package com.vellelia.scm.yigo.extend.utils.redis.impl;

import com.vellelia.scm.yigo.extend.utils.redis.RedisOperate;

import java.util.Set;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.params.SetParams;

public class RedisClusterOperateImpl implements RedisOperate {

    private JedisCluster jedisCluster;

    public RedisClusterOperateImpl(JedisCluster jedisCluster) {
        this.jedisCluster = jedisCluster;
    }

    @Override
    public void incr(String key, long timeout) {
        // INCR treats a missing key as 0, so the first call stores 1; EXPIRE then restarts the
        // timeout on every call, so the counter lasts timeout seconds after its latest increment.
        jedisCluster.incr(key);
        jedisCluster.expire(key, timeout);
    }

    @Override
    public void setString(String key, long timeout, String value) {
        jedisCluster.setex(key, timeout, value);
    }

    @Override
    public String getString(String key) {
        return jedisCluster.get(key);
    }

    @Override
    public void remove(String key) {
        jedisCluster.del(key);
    }

    @Override
    public boolean exists(String key) {
        return jedisCluster.exists(key);
    }

    @Override
    public boolean setStringIfAbsent(String key, long timeout, String value) {
        // SET NX EX creates the key and its expiry in one command.
        return "OK".equals(jedisCluster.set(key, value, SetParams.setParams().nx().ex(timeout)));
    }

    @Override
    public Set<String> keys(String pattern) {
        return jedisCluster.keys(pattern);
    }
}
