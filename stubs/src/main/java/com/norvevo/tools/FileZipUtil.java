package com.norvevo.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the maker's zip helper: packs a folder, with the folder itself as the top entry, into
 * a zip file.
 */
public class FileZipUtil {

	/**
	 * Zips the folder srcDir into zipPath (its parent folders are created). The answer holds flag
	 * "T"/"F", msg, fileNameNew (the path of the zip written) and fileName (its bare name).
	 */
	public static Map<String, String> fileToZip(String srcDir, String zipPath) {
		Map<String, String> result = new HashMap<String, String>();
		File src = srcDir == null ? null : new File(srcDir);
		if (src == null || !src.isDirectory()) {
			result.put("flag", "F");
			result.put("msg", "待压缩的文件夹不存在：" + srcDir);
			return result;
		}
		if (StrUtil.isNull(zipPath)) {
			result.put("flag", "F");
			result.put("msg", "压缩文件路径不能为空");
			return result;
		}
		File zipFile = new File(zipPath);
		File parent = zipFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addEntry(zos, src, src.getName(), zipFile.getCanonicalFile());
			result.put("flag", "T");
			result.put("msg", "压缩完成");
			result.put("fileNameNew", zipFile.getPath());
			result.put("fileName", zipFile.getName());
		} catch (IOException e) {
			zipFile.delete();
			result.put("flag", "F");
			result.put("msg", "压缩失败：" + e.getMessage());
		}
		return result;
	}

	private static void addEntry(ZipOutputStream zos, File file, String entryName, File zipFile) throws IOException {
		if (file.getCanonicalFile().equals(zipFile)) {
			return;
		}
		if (file.isDirectory()) {
			zos.putNextEntry(new ZipEntry(entryName + "/"));
			zos.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(zos, child, entryName + "/" + child.getName(), zipFile);
				}
			}
			return;
		}
		ZipEntry entry = new ZipEntry(entryName);
		entry.setTime(file.lastModified());
		zos.putNextEntry(entry);
		byte[] buf = new byte[8192];
		try (InputStream in = new FileInputStream(file)) {
			int n;
			while ((n = in.read(buf)) != -1) {
				zos.write(buf, 0, n);
			}
		}
		zos.closeEntry();
	}
}
