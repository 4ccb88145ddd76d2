package com.gitlab.summercattle.commons.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存管理器（stand-in：外部库 summercattle commons 的替代实现），按名称取得（没有时建立）缓存
 */
public class CacheManager {

	private final Map<String, Cache> caches = new ConcurrentHashMap<>();

	public Cache getCache(String name) {
		return caches.computeIfAbsent(name, key -> new Cache());
	}
}
