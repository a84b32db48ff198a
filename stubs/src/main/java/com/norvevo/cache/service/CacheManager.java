package com.norvevo.cache.service;

/**
 * Stand-in for the cache library's cache: objects by key in one named cache.
 */
public interface CacheManager {
	void setCacheName(String cacheName);

	Object getCacheObjectByKey(String key);

	Object getCacheCloneByKey(String key);

	boolean checkCacheObject(String key);

	void createCacheObject(String key, Object value);
}
