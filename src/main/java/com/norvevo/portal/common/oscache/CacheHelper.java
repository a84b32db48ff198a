/*
 * Hands out cache managers by name from one process-wide registry, creating each on first request
 * and reusing it afterwards. The iusparamcache helpers send each read and write either to Redis
 * through JedisSsoUtil or to the in-memory manager, chosen by isRedisCache at call time.
 */
package com.norvevo.portal.common.oscache;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.ehcache.EhcacheManagerImpl;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存服务类，基于ehcache实现
 */
public class CacheHelper {
	private static  CacheHelper instance=null;
	/**
	 * Static, so it is shared by every caller, and it holds one manager per cache name.
	 */
	private static Map<String, CacheManager> ehcaches = new HashMap<String, CacheManager>();
	private CacheHelper(){
		
	}
	public static synchronized CacheHelper getInstance(){
		if(null==instance){
			instance=new CacheHelper();
		}
		return instance;
	}

	public CacheManager getCache(String cacheName) {
		// Falls back to the "iusparamcache" cache through StrUtil.doNull.
		cacheName = StrUtil.doNull(cacheName, "iusparamcache");
		return getEhcacheManager(cacheName);
	}
	public Object getCacheInfo(String key, String cacheName) {
		cacheName = StrUtil.doNull(cacheName, "iusparamcache");
		return getEhcacheManager(cacheName).getCacheCloneByKey(key);
	}
	private CacheManager getEhcacheManager(String cacheName) {
		// The manager gets its cache name before it is stored, so later calls with the same name
		// return this same configured instance.
		if (null == ehcaches.get(cacheName)) {
			CacheManager cacheManager = new EhcacheManagerImpl();
			cacheManager.setCacheName(cacheName);
			ehcaches.put(cacheName, cacheManager);
		}
		return ehcaches.get(cacheName);
	}
	
	/**
	 * 获取iusparamcache
	 * 
	 * @param key
	 * @return
	 */
	public Object getIusParamCache(String key) {
		// redis
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			return JedisSsoUtil.getInstance().getIusparamcacheByFileId(key);
		} else {// 内存
			// Passes an empty name and leaves the choice of cache to getCache, the same route that
			// setIusParamCache writes through.
			return CacheHelper.getInstance().getCache("").getCacheObjectByKey(key);
		}
	}
	/**
	 * 增加iusparamcache
	 * 
	 * @param key
	 * @param params
	 */
	public void setIusParamCache(String key, Map<String, String> params) {
		// redis
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			JedisSsoUtil.getInstance().setIusparamcache(key, params);
		} else {// 内存
			CacheHelper.getInstance().getCache("").createCacheObject(key, params);
		}
	}
}
