package com.norvevo.database.constant;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;

/**
 * Stand-in for the database library's system tools: its caches are the cache library's named
 * in-process caches.
 */
public class SystemTools {
	private static final SystemTools instance = new SystemTools();

	public static SystemTools getInstance() {
		return instance;
	}

	public CacheManager getCache(String name) {
		return LoadCacheFactory.getInstance().getCacheManager(name);
	}
}
