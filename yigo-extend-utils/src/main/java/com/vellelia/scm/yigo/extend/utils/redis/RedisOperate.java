/*
 * Declares Redis key-value operations with per-key timeouts, implemented both by a single-node
 * delegate and by a cluster client.
 */
package com.vellelia.scm.yigo.extend.utils.redis;

import java.util.Set;

public interface RedisOperate {

    void incr(String key, long timeout);

    void setString(String key, long timeout, String value);

    boolean setStringIfAbsent(String key, long timeout, String value);

    String getString(String key);

    void remove(String key);

    //是否存在
    boolean exists(String key);

    //模糊匹配key
    Set<String> keys(String pattern);
}
