/*
 * Wraps an OSCache administrator so that put, get and remove all work on the instance's prefix +
 * "_" + key; the prefix "mobile" with the key "abc" gives "mobile_abc". Reads pass the configured
 * refresh period.
 */
package com.norvevo.portal.common.oscache;

import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * JVM内存缓存控制
 *
 */
public class BaseOsCache extends GeneralCacheAdministrator {
	private Logger log = LoggerFactory.getLogger(BaseOsCache.class);
	/**
	 * Age in seconds after which getFromCache treats an entry as stale.
	 */
	private int refreshPeriod;
	// 缓存前缀
	private String keyPrefix;
	private static final long serialVersionUID = -4397192926052141162L;

	public BaseOsCache(String keyPrefix, int refreshPeriod) {
		this.keyPrefix = keyPrefix;
		this.refreshPeriod = refreshPeriod;
	}
	/**
	 * 将对象加入缓存
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {
		this.putInCache(keyPrefix + "_" + key, value);
	}
	/**
	 * 移除对象缓存
	 * 
	 * @param key
	 */
	public void remove(String key) {
		this.flushEntry(keyPrefix + "_" + key);
	}
	/**
	 * 移除所有缓存
	 * 
	 * @param date
	 */
	public void removeAll(Date date) {
		this.flushAll(date);
	}
	/**
	 * 移除所有缓存
	 * 
	 * 
	 */
	public void removeAll() {
		this.flushAll();
	}
	/**
	 * 读取缓存
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		try {
			return this.getFromCache(keyPrefix + "_" + key, refreshPeriod);
		} catch (Exception e) {
			log.equals("获取key=" + key + "缓存信息失败");
			// A stale or missing entry makes getFromCache throw; cancelUpdate releases the update
			// lock OSCache then holds on that key, so later reads do not block, and the caller
			// gets null.
			this.cancelUpdate(keyPrefix + "_" + key);
			return null;
		}
	}
	/**
	 * 获取缓存的Key值
	 * 
	 * @param keyPrefix
	 *            Key的前缀
	 * @param arguments
	 *            参数
	 * @return 缓存的key值, 由Key的前缀+全部的参数组成.
	 */
	public String getCacheKey(String keyPrefix, Map<String, ?> arguments) {
		// Starts from the keyPrefix argument, not the field, and appends key + "." + value for
		// each entry with no separator, so "p" with a=1, b=2 gives "pa.1b.2" in map iteration
		// order; null or empty arguments give just "p".
		StringBuilder sb = new StringBuilder(keyPrefix);
		// 根据arguments参数拼接到keyPrefix后面,形成缓存key
		if (arguments != null && !arguments.isEmpty()) {
			for (String key : arguments.keySet()) {
				sb.append(key + ".").append(arguments.get(key));
			}
		}
		return sb.toString();
	}
}
