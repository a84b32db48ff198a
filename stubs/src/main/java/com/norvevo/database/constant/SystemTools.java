package com.norvevo.database.constant;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.tools.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the database library's system tools: its caches are the cache library's named
 * in-process caches; a system's app settings are loaded into its app_config cache on first use.
 */
public class SystemTools {
	private static final SystemTools instance = new SystemTools();

	public static SystemTools getInstance() {
		return instance;
	}

	/** A system's "&lt;sys&gt;_app_config" cache holds under "app_config" its app settings (see appConfig). */
	public CacheManager getCache(String name) {
		CacheManager cache = LoadCacheFactory.getInstance().getCacheManager(name);
		if (name != null && name.endsWith("_app_config") && !cache.checkCacheObject("app_config")) {
			cache.createCacheObject("app_config", appConfig());
		}
		return cache;
	}

	/**
	 * The app settings as the platform caches them, typeKey → appKey → {appValue}, from the settings
	 * app_config.&lt;typeKey&gt;.&lt;appKey&gt; of config.properties.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> appConfig() {
		Map<String, Object> types = new HashMap<String, Object>();
		Map<String, String> settings = ConfigUtil.getInstance().getLocalByKey("config.properties");
		for (Map.Entry<String, String> e : settings.entrySet()) {
			String[] parts = e.getKey().split("\\.", 3);
			if (parts.length == 3 && "app_config".equals(parts[0])) {
				Map<String, Object> type = (Map<String, Object>) types.get(parts[1]);
				if (type == null) {
					type = new HashMap<String, Object>();
					types.put(parts[1], type);
				}
				Map<String, String> value = new HashMap<String, String>();
				value.put("appValue", e.getValue());
				type.put(parts[2], value);
			}
		}
		return types;
	}
}
