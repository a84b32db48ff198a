package com.norvevo.portal.common.util;

import com.norvevo.portal.thread.FileOperateUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件操作工具类（单例）
 * 文件系统部分交给 thread/FileOperateUtil 处理，本类只补充其没有的方法
 *
 */
public class FileOperate {

	private static Logger log = LoggerFactory.getLogger(FileOperate.class);

	private static final FileOperate instance = new FileOperate();

	private FileOperate() {
	}

	public static FileOperate getInstance() {
		return instance;
	}

	/**
	 * 判断路径或文件是否存在
	 * @param folderPath 文件或文件夹路径
	 * @return 存在返回true
	 */
	public boolean checkFolder(String folderPath) {
		return FileOperateUtil.checkFolder(folderPath);
	}

	/**
	 * 新建文件夹（可创建多级文件夹），文件夹已存在时不创建
	 * @param folderPath 新建文件夹路径
	 * @return 返回true为文件夹创建成功，已存在时返回false
	 */
	public boolean newCreateFolder(String folderPath) {
		return FileOperateUtil.newCreateFolder(folderPath);
	}

	/**
	 * 新建文件（UTF-8编码写入，已存在时覆盖），上级目录不存在时一并创建
	 * @param filePathAndName 文件的绝对路径
	 * @param fileContent 文件内容
	 * @return 返回true为文件创建成功
	 */
	public boolean newCreateFile(String filePathAndName, String fileContent) {
		if (isEmpty(filePathAndName)) {
			log.error("新建文件操作出错：文件路径为空");
			return false;
		}
		File parent = new File(filePathAndName).getAbsoluteFile().getParentFile();
		if (null != parent && !parent.exists()) {
			if (!parent.mkdirs() && !parent.exists()) {
				log.error("新建文件操作出错：无法创建目录 " + parent.getPath());
				return false;
			}
		}
		return FileOperateUtil.newCreateFile(filePathAndName, fileContent, "UTF-8");
	}

	/**
	 * 格式化路径，替换 "\" 为 "/"，空值返回空字符串
	 * @param path 文件路径
	 * @return
	 */
	public String formatFilePath(String path) {
		return FileOperateUtil.getFormatFilePath(path);
	}

	/**
	 * 获取目录下的文件及文件夹（按名称排序）
	 * @param folderPath 目录路径
	 * @return 目录不存在或不是目录时返回null
	 */
	public File[] getFileList(String folderPath) {
		if (isEmpty(folderPath)) {
			return null;
		}
		File dir = new File(folderPath);
		if (!dir.isDirectory()) {
			log.info("目录不存在：" + folderPath);
			return null;
		}
		File[] files = dir.listFiles();
		if (null != files) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return f1.getName().compareTo(f2.getName());
				}
			});
		}
		return files;
	}

	/**
	 * 获取文件后缀名（不含"."），没有后缀时返回空字符串
	 * @param fileName 文件名或文件路径
	 * @return 例如 "a/b.png" 返回 "png"
	 */
	public String getExtension(String fileName) {
		if (isEmpty(fileName)) {
			return "";
		}
		String name = fileName.replace("\\", "/");
		name = name.substring(name.lastIndexOf("/") + 1);
		int index = name.lastIndexOf(".");
		if (index == -1 || index == name.length() - 1) {
			return "";
		}
		return name.substring(index + 1);
	}

	/**
	 * 复制整个目录（含子目录）到新目录，已存在的文件覆盖
	 * @param sourcePath 原目录
	 * @param targetPath 新目录
	 */
	public void copyDir(String sourcePath, String targetPath) {
		if (!FileOperateUtil.checkFolder(sourcePath)) {
			log.error("复制目录操作出错：原目录不存在 " + sourcePath);
			return;
		}
		FileOperateUtil.copyFolder(sourcePath, targetPath, "");
	}

	/**
	 * 首字母大写，例如 "user" 返回 "User"
	 */
	public String toUpperFirst(String str) {
		if (isEmpty(str)) {
			return null == str ? "" : str;
		}
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * 首字母小写，例如 "User" 返回 "user"
	 */
	public String toLowerFirst(String str) {
		if (isEmpty(str)) {
			return null == str ? "" : str;
		}
		return str.substring(0, 1).toLowerCase() + str.substring(1);
	}

	/**
	 * 下划线命名转驼峰命名，例如 "SORT_CODE" 返回 "sortCode"；
	 * 不含下划线且已有小写字母时（如 "sortCode"）只将首字母小写
	 */
	public String toCamelNamed(String text) {
		if (isEmpty(text)) {
			return null == text ? "" : text;
		}
		if (text.indexOf("_") == -1 && !text.equals(text.toUpperCase())) {
			return toLowerFirst(text);
		}
		String[] names = text.split("_");
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (name.length() == 0) {
				continue;
			}
			if (sb.length() == 0) {
				sb.append(name.toLowerCase());
			} else {
				sb.append(name.substring(0, 1).toUpperCase()).append(name.substring(1).toLowerCase());
			}
		}
		return sb.toString();
	}

	private boolean isEmpty(String str) {
		return null == str || str.length() == 0;
	}
}
