package com.gitlab.summercattle.commons.utils;

import com.gitlab.summercattle.commons.utils.cache.CacheManager;

/**
 * 公共入口（stand-in：外部库 summercattle commons 的替代实现），进程内唯一的缓存管理器
 */
public class Utils {

	private static final CacheManager cacheManager = new CacheManager();

	public static CacheManager getCacheManager() {
		return cacheManager;
	}
}
