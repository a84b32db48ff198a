package com.norvevo.tools;

/**
 * Stand-in for the maker's properties reader: keys of the files under the classes folder's config/,
 * read through ConfigUtil; "" when a key is absent.
 */
public class PropertiesConfig {

	/** A key of the named file (e.g. config.properties), as ConfigUtil.getLocalByKey reads it. */
	public static String getLocalProperties(String fileName, String key) {
		return ConfigUtil.getInstance().getLocalByKey(fileName, key);
	}

	/** A Spring-style setting (spring.profiles.active, nacos.*, eureka.*, rpc.version) of config/application.properties. */
	public static String getProperties(String key) {
		return ConfigUtil.getInstance().getLocalByKey("application.properties", key);
	}
}
