package com.norvevo.cache.service.impl.redis;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.tools.ConfigUtil;

import java.util.Map;

/**
 * Stand-in for the cache library's Redis client: the Redis caches are named in-process caches
 * ("redis:" + name); config redis_cache=T makes the form-parameter cache live there.
 */
public class JedisSsoUtil {
	private static final JedisSsoUtil instance = new JedisSsoUtil();

	public static JedisSsoUtil getInstance() {
		return instance;
	}

	public boolean isRedisCache() {
		return "T".equals(ConfigUtil.getInstance().findValueByKey("redis_cache"));
	}

	public Object getIusparamcacheByFileId(String key) {
		return LoadCacheFactory.store("redis:iusparamcache").get(key);
	}

	public void setIusparamcache(String key, Map<String, String> params) {
		LoadCacheFactory.store("redis:iusparamcache").put(key, params);
	}

	public void delCacheNameForValue(String cacheName, String key) {
		LoadCacheFactory.store("redis:" + cacheName).remove(key);
	}
}
