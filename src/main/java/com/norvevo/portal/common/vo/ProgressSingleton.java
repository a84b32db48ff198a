package com.norvevo.portal.common.vo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件上传进度记录（线程安全）
 *
 */
public class ProgressSingleton {

	private static final Map<String, Object> progressMap = new ConcurrentHashMap<String, Object>();

	private ProgressSingleton() {
	}

	/**
	 * 记录进度信息，值为null时移除该记录
	 * @param key 例如 sessionId_size、sessionId_progress
	 * @param value
	 */
	public static void put(String key, Object value) {
		if (null == key) {
			return;
		}
		if (null == value) {
			progressMap.remove(key);
		} else {
			progressMap.put(key, value);
		}
	}

	/**
	 * 获取进度信息
	 * @param key
	 * @return 没有记录时返回null
	 */
	public static Object get(String key) {
		if (null == key) {
			return null;
		}
		return progressMap.get(key);
	}

	/**
	 * 移除进度信息
	 * @param key
	 * @return 被移除的值
	 */
	public static Object remove(String key) {
		if (null == key) {
			return null;
		}
		return progressMap.remove(key);
	}
}
