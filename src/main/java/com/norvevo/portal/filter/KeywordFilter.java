/*
 * Masks configured keywords in text. The keys of config/keyword.properties under the class-loader
 * path are joined into one alternation regex held in a static field. Each doFilter call first runs
 * init, which recompiles only when the file's modification time is newer than the last one read,
 * then replaces every match with "***" or the given string.
 */
package com.norvevo.portal.filter;

import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordFilter {

	private static Pattern pattern = null;

	private static KeywordFilter filter = new KeywordFilter();

	private Long lastTime = 0L;

	private String filePath = "";

	public static KeywordFilter getInstance() {
		// Returns the static instance created when the class loads; a new, uncached object is
		// built only if that field is null.
		return null == filter ? new KeywordFilter() : filter;
	}

	private KeywordFilter() {
		filePath = ToolsUtil.getClassLoaderPath() + "config/keyword.properties";
		init();
	}

	private void init() {
		try {
			File keywordFile = new File(filePath);
			if (!keywordFile.exists()) {
				return;
			}
			long lastModifiedTime = keywordFile.lastModified();
			if (0L == lastTime || lastTime < lastModifiedTime) {// 文件发生变化。重新写入
				lastTime = lastModifiedTime;
				StringBuilder stringBuilder = new StringBuilder();
				Properties pro = new Properties();// 根据文件创建属性集对象
				FileInputStream fileInput = new FileInputStream(filePath);// 属性文件流
				pro.load(fileInput);// 将属性文件流装载到Properties对象中
				Enumeration<?> en = pro.propertyNames();// 得到所有关键词

				while (en.hasMoreElements()) {
					stringBuilder.append(en.nextElement() + "|");
				}
				if (stringBuilder.length() > 0) {
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
					// Properties.load reads bytes as ISO-8859-1, so re-encoding with that charset
					// and decoding as UTF-8 recovers keys saved in UTF-8; keys a and b become the
					// pattern a|b.
					pattern = Pattern.compile(new String(stringBuilder
							.toString().getBytes("ISO-8859-1"), "UTF-8"));
				} else {
					return;
				}
				if (pro != null) {
					fileInput.close();
					pro = null;
				}
			}
			// 等待垃圾回收机制执行垃圾回收
			keywordFile = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String doFilter(String text) {
		init();// 初始化关键词库
		if (pattern == null) {
			return text;
		}
		Matcher m = pattern.matcher(text);
		text = m.replaceAll("***");
		return text;
	}

	public String doFilter(String text, String with) {
		init();// 初始化关键词库
		if (pattern == null) {
			return text;
		}
		Matcher m = pattern.matcher(text);
		text = m.replaceAll(with);
		return text;
	}
}
