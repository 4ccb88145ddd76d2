package com.gitlab.summercattle.commons.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存（stand-in：外部库 summercattle commons 的替代实现），进程内的键值表
 */
public class Cache {

	private final Map<String, Object> values = new ConcurrentHashMap<>();

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
