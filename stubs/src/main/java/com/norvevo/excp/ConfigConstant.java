package com.norvevo.excp;

import com.norvevo.tools.ConfigUtil;

import java.io.File;

/**
 * Stand-in for the maker's Excel library settings helper: the classes folder, the emptiness test
 * (null, "" and the text "null" are empty) and folder creation.
 */
public class ConfigConstant {

	public static boolean isNull(String value) {
		return value == null || value.trim().length() == 0 || "null".equals(value.trim());
	}

	/** The classes folder (WEB-INF/classes/) with a trailing "/". */
	public static String getClassLoaderPath() {
		return ConfigUtil.getClassLoaderPath();
	}

	/** Creates the folder and its parents when missing; fails when it cannot be made. */
	public static void newCreateFolder(String folderPath) {
		if (isNull(folderPath)) {
			throw new IllegalArgumentException("目录路径为空");
		}
		File folder = new File(folderPath);
		if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
			throw new IllegalStateException("目录创建失败：" + folderPath);
		}
	}
}
