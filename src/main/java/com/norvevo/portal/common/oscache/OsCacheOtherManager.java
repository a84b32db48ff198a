/*
 * Keeps one BaseOsCache per name in a singleton registry and creates each one on its first
 * request.
 */
package com.norvevo.portal.common.oscache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 
 * OS缓存其他类
 *
 */
public class OsCacheOtherManager {
	private ConcurrentMap<String, BaseOsCache> caches = new ConcurrentHashMap<String, BaseOsCache>();
	private static OsCacheOtherManager instance;
	private final String key_prefix = "other_";
	private OsCacheOtherManager() {

	}

	public static synchronized OsCacheOtherManager getInstance() {
		if (instance == null) {
			instance = new OsCacheOtherManager();
		}
		return instance;
	}

	/**
	 * 获取BaseOsCache
	 * 
	 * @param key
	 * @param refreshPeriod
	 */
	public BaseOsCache getBaseOsCache(String key,int refreshPeriod) {
		// The map key and the cache prefix are both "other_" + key, so "news" stores entries as
		// "other_news_<entry>". refreshPeriod counts only at creation, and later calls reuse the
		// existing cache.
		BaseOsCache cache = caches.get(key_prefix + key);
		if (null == cache) {
			cache = new BaseOsCache(key_prefix + key, refreshPeriod);
			caches.put(key_prefix + key, cache);
		}
		return cache;
	}

}
