package com.norvevo.tools;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the maker's string helpers: null, "" and the text "null" count as empty.
 */
public class StrUtil {

	public static boolean isNull(String value) {
		return value == null || value.length() == 0 || "null".equals(value);
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}

	public static boolean isNotEmpty(String value) {
		return !isNull(value);
	}

	public static String doNull(String value, String defaultValue) {
		return isNull(value) ? defaultValue : value;
	}

	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			return isNull((String) obj);
		}
		if (obj instanceof Collection) {
			return ((Collection) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map) obj).isEmpty();
		}
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		return false;
	}
}
