/*
 * Replaces one marked block inside an existing file with new content. execute resolves the file
 * under the html_path root, or under jsp_path for the "admin" flag type, and checks that it lies
 * below that root. It then reads the file as UTF-8 and splices the new content between the start
 * and end markers for tempId before writing it back.
 */
package com.norvevo.portal.common.template;

import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.tools.ConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在模板前转换
 */
public class TemplateConverter {

	protected Logger log = LoggerFactory.getLogger(getClass());
	private final String COMMON_ALL_TAG_TEMPLATE_START = "(<!-- temp=\\s+[\\s\\S]*? start -->)";		//全模块的tag标签标识
	private final String COMMON_HEAD_TAG_TEMPLATE = "(<!-- temp=\\s+[\\s\\S]*? end -->)";			//头模块的tag标签标识
	
	public Object execute(Map<String,String> param) throws Exception{
		String fileName = param.get("incFileName");
		String content = param.get("converContent");
		String tempId = param.get("tempId");
		String flagType = param.get("flagType");
		String fileRootPath = ConfigUtil.getInstance().getLocalByKey("config.properties", "html_path");
		if("admin".equals(flagType)){
			fileRootPath = ConfigUtil.getInstance().getLocalByKey("config.properties", "jsp_path");
			// Admin content arrives as HTML text, so "<br>" and "&nbsp;" become newline and tab,
			// and comment markers are stripped.
			content = content.replaceAll("<br>", "\n").replaceAll("&nbsp;", "\t");
			content = content.replaceAll("<!--", "").replaceAll("-->","");
		}
		log.info("开始替换文件[" + fileRootPath + fileName +"]中内容");
		File file=new File(fileRootPath + fileName);
		// Rejects names such as "../x" in incFileName that resolve to a file outside the
		// configured root.
		if(!isUnderRoot(fileRootPath, file)){
			log.info("文件路径不在根目录下！！！");
			return false;
		}
		if(!file.exists()){
			log.info("此文件不存在！！！");
			return false;
		}
		InputStream in=new FileInputStream(file);
		String tempContent;
		try {
			tempContent = IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
		int start = tempContent.indexOf("<!-- temp=\"" + tempId + "\" start -->");
		int end = tempContent.indexOf("<!-- temp=\"" + tempId + "\" end -->");
		StringBuffer sb = new StringBuffer("");
		// Keeps the text before the start marker and rewrites the marker, then inserts the new
		// content. It ends with a newline, four tabs, the end marker and everything after it, so
		// the old block between the markers is dropped.
		sb.append(tempContent.substring(0,start));
		sb.append("<!-- temp=\"" + tempId + "\" start -->\n");
		sb.append(content);
		sb.append("\n\t\t\t\t" + tempContent.substring(end));
		return FileOperate.getInstance().newCreateFile(fileRootPath + fileName, sb.toString());
	}
	
	public Object exeRandomAccessFile(Map<String,String> param){
		return null;
	}

	private boolean isUnderRoot(String rootPath, File file) throws IOException {
		String rootStr = String.valueOf(rootPath);
		File base = new File(rootPath == null ? "" : rootStr);
		// A null root, or one without a trailing separator, is replaced by its parent directory,
		// e.g. "/data/html" is checked as "/data".
		if (rootPath == null || (!rootStr.isEmpty() && !rootStr.endsWith("/") && !rootStr.endsWith("\\"))) {
			File parent = new File(rootStr).getAbsoluteFile().getParentFile();
			if (parent != null)
				base = parent;
		}
		String root = base.getCanonicalPath();
		// The separator is appended so that, with root "/data/html/", a file in "/data/html2/"
		// does not match by prefix.
		if (!root.endsWith(File.separator))
			root = root + File.separator;
		return file.getCanonicalPath().startsWith(root);
	}
}
