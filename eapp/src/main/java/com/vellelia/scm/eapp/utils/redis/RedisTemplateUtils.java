/*
 * Wraps a RedisTemplate with string keys; hgetall returns a whole hash.
 */
package com.vellelia.scm.eapp.utils.redis;

import java.util.Map;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis 操作封装。自动配置创建的实例中，键按字符串存储，哈希的键和值按JDK序列化存储。
 * 
 */
public class RedisTemplateUtils {

	private final RedisTemplate<String, Object> redisTemplate;

	public RedisTemplateUtils(RedisTemplate<String, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	/**
	 * 获取哈希的全部键值，键不存在时返回空Map
	 * @param key 哈希的键
	 * @return
	 */
	public Map<Object, Object> hgetall(String key) {
		// With the auto-configured template, fields and values are read back by JDK
		// deserialization, so hashes written in another format fail to decode.
		return redisTemplate.opsForHash().entries(key);
	}
}
