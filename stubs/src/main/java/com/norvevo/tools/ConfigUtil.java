package com.norvevo.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's settings reader: the properties files of the classes folder's config/
 * (read as java.util.Properties reads them), config.properties being the main one.
 */
public class ConfigUtil {
	private static final ConfigUtil instance = new ConfigUtil();
	private final Map<String, Properties> files = new HashMap<String, Properties>();
	private final Map<String, Long> stamps = new HashMap<String, Long>();
	private long checkedStamp;

	public static ConfigUtil getInstance() {
		return instance;
	}

	/** The classes folder (WEB-INF/classes/) with a trailing "/". */
	public static String getClassLoaderPath() {
		try {
			File dir = new File(ConfigUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (dir.isFile()) {
				dir = dir.getParentFile();
			}
			return dir.getAbsolutePath().replace('\\', '/') + "/";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private File locate(String fileName) {
		File file = new File(getClassLoaderPath() + "config/" + fileName);
		if (!file.exists()) {
			file = new File(getClassLoaderPath() + fileName);
		}
		return file;
	}

	private synchronized Properties load(String fileName) {
		File file = locate(fileName);
		Long stamp = file.exists() ? file.lastModified() : 0L;
		Properties props = files.get(fileName);
		if (props == null || !stamp.equals(stamps.get(fileName))) {
			props = new Properties();
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					props.load(in);
				} catch (Exception e) {
					throw new IllegalStateException("读取配置文件失败：" + file, e);
				}
			}
			files.put(fileName, props);
			stamps.put(fileName, stamp);
		}
		return props;
	}

	/** A key of config.properties, "" when absent. */
	public String findValueByKey(String key) {
		return getLocalByKey("config.properties", key);
	}

	public String getValueByKey(String key) {
		return findValueByKey(key);
	}

	public String getLocalByKey(String fileName, String key) {
		return load(fileName).getProperty(key, "");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map getLocalByKey(String fileName) {
		return new HashMap(load(fileName));
	}

	/** A key of a file under config/, or under the classes folder when config/ lacks it. */
	public String getValueByProperty(String fileName, String key) {
		return getLocalByKey(fileName, key);
	}

	/** The password every backend call carries as sysPass. */
	public String interfacePass() {
		return findValueByKey("interface_pass");
	}

	/** True once for each change of config.properties since the last call. */
	public synchronized boolean checkFileUpdate(String fileName) {
		long stamp = locate("config.properties").lastModified();
		if (checkedStamp == 0) {
			checkedStamp = stamp;
		}
		if (stamp != checkedStamp) {
			checkedStamp = stamp;
			return true;
		}
		return false;
	}
}
