package com.norvevo.cache.util;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

/**
 * Stand-in for the cache library's helpers: null, "" and "null" are empty.
 */
public class Validator {

	public static boolean isNull(String value) {
		return StrUtil.isNull(value);
	}

	public static boolean isNotNull(String value) {
		return StrUtil.isNotNull(value);
	}

	public static boolean isEmpty(Object obj) {
		return StrUtil.isEmpty(obj);
	}

	public static String getDefaultStr(String value, String defaultValue) {
		return StrUtil.doNull(value, defaultValue);
	}

	public static String getClassLoaderPath() {
		return ConfigUtil.getClassLoaderPath();
	}
}
