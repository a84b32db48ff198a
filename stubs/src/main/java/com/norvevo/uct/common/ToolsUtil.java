package com.norvevo.uct.common;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the user centre's helpers: emptiness tests ("null" is empty) and settings.
 */
public class ToolsUtil {
	private static final ToolsUtil instance = new ToolsUtil();

	public static ToolsUtil getInstance() {
		return instance;
	}

	public static boolean isEmpty(Object obj) {
		return StrUtil.isEmpty(obj);
	}

	public static boolean isNull(Object obj) {
		return StrUtil.isEmpty(obj);
	}

	public static boolean isNotNull(Object obj) {
		return !isNull(obj);
	}

	public static String getClassLoaderPath() {
		return ConfigUtil.getClassLoaderPath();
	}

	public String getValueByKey(String key) {
		return ConfigUtil.getInstance().findValueByKey(key);
	}

	public String getValueByKey(String fileName, String key) {
		return ConfigUtil.getInstance().getLocalByKey(fileName, key);
	}

	public String getLocalByKey(String fileName, String key) {
		return ConfigUtil.getInstance().getLocalByKey(fileName, key);
	}

	/** The properties file at an absolute path. */
	public Properties getProperties(String path) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			props.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("读取配置文件失败：" + path, e);
		}
		return props;
	}
}
