package com.norvevo.cache.service.impl;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.ehcache.EhcacheManagerImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cache library's factory: named in-process caches ("" is the default one).
 */
public class LoadCacheFactory {
	private static final LoadCacheFactory instance = new LoadCacheFactory();
	private static final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<String, Map<String, Object>>();

	public static LoadCacheFactory getInstance() {
		return instance;
	}

	/** The objects of the named cache, shared by every manager of that name. */
	public static Map<String, Object> store(String name) {
		String key = name == null ? "" : name;
		Map<String, Object> store = stores.get(key);
		if (store == null) {
			stores.putIfAbsent(key, new ConcurrentHashMap<String, Object>());
			store = stores.get(key);
		}
		return store;
	}

	public CacheManager getCacheManager(String name) {
		CacheManager manager = new EhcacheManagerImpl();
		manager.setCacheName(name);
		return manager;
	}
}
