package com.norvevo.cache.service.impl.ehcache;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the cache library's Ehcache cache: an in-process cache; every instance with the
 * same cache name reaches the same objects.
 */
public class EhcacheManagerImpl implements CacheManager {
	private Map<String, Object> store = LoadCacheFactory.store("");

	@Override
	public void setCacheName(String cacheName) {
		store = LoadCacheFactory.store(cacheName);
	}

	@Override
	public Object getCacheObjectByKey(String key) {
		return key == null ? null : store.get(key);
	}

	/** A copy of the cached object (serialised and read back), or the object itself when it can't be copied. */
	@Override
	public Object getCacheCloneByKey(String key) {
		Object value = getCacheObjectByKey(key);
		if (!(value instanceof Serializable)) {
			return value;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			return value;
		}
	}

	@Override
	public boolean checkCacheObject(String key) {
		return key != null && store.containsKey(key);
	}

	@Override
	public void createCacheObject(String key, Object value) {
		if (value == null) {
			store.remove(key);
		} else {
			store.put(key, value);
		}
	}
}
