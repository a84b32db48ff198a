/*
 * Renders FreeMarker templates into strings or files from three template sources. These are a
 * "template/" folder inside WEB-INF, a "wcm/" folder beside WEB-INF, and "/templates" on the
 * classpath. Each source has its own Configuration, built lazily on first use and kept for the
 * life of the single shared instance. An "ifFontDesk" value in the data map, or a second varargs
 * argument, switches getTemplateStr and createHtml from the first folder to the second. The flag
 * is removed from the map before rendering.
 */
package com.norvevo.portal.common.template;

import com.norvevo.portal.common.template.method.FormatDateMethod;
import com.norvevo.portal.common.template.method.FormatPriceMethod;
import com.norvevo.portal.common.template.method.StringNullMethod;
import com.norvevo.portal.common.template.method.SubStringMethod;
import com.norvevo.portal.common.template.method.WbdInfoStatusMethod;
import com.norvevo.portal.thread.FileOperateUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FreeMarker模板生成工具类
 * 
 */
public class FreemarkerHelper {

	private Logger log = LoggerFactory.getLogger(FreemarkerHelper.class);

	private static FreemarkerHelper helper;
	/**
	 * Built by getFreeMarkerCFG; this is the folder used when no ifFontDesk value is given.
	 */
	private Configuration freemarker_cfg = null;
	/**
	 * Built by getFreeMarkerCFGPrefix; this is the folder used when ifFontDesk has a value.
	 */
	private Configuration freemarker_cfg_prefix = null;
	private Configuration freemarker_cfg_resources = null;

	private FreemarkerHelper() {
	}

	public static FreemarkerHelper instance() {
		if (null == helper) {
			helper = new FreemarkerHelper();
		}
		return helper;
	}

	/**
	 * 根据模板生成对应的数据内容文件
	 * 
	 * @param mapData
	 * @param param
	 *            生成数据内容的模板样式文件名或者前缀
	 * @return
	 * @throws Exception
	 */
	public String getTemplateStr(Map mapData, String... param) throws Exception {
		Template template = null;
		// param[0] is the template name relative to the chosen folder and must be present.
		String templateName = param[0];
		String ifFontDesk = String.valueOf(mapData.get("ifFontDesk"));
		// The optional second argument is offered to StrUtil.doNull as the fallback for the map's
		// flag.
		if (param.length > 1)
			ifFontDesk = StrUtil.doNull(ifFontDesk, param[1]);
		if (StrUtil.isNull(ifFontDesk)) {
			template = getFreeMarkerCFG().getTemplate(templateName);
		} else {
			template = getFreeMarkerCFGPrefix().getTemplate(templateName);
		}

		// Removing the flag changes the caller's map, so a reused map renders later templates from
		// the default folder unless the flag is set again.
		mapData.remove("ifFontDesk");
		// Forces UTF-8 reading for this template.
		template.setEncoding("UTF-8");
		StringWriter stream = new StringWriter();
		template.process(mapData, stream);
		return stream.toString();
	}

	/**
	 * 读取包下resources下的模板文件信息
	 * @param mapData
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public String getTemplateResourcesStr(Map mapData, String... param) throws Exception {
		
		String templateName = param[0];
		log.info("读取[resources]下的模板：" + templateName);
		// Only the classpath source is used here. ifFontDesk is still removed but does not choose
		// the folder.
		Template template = getFreeMarkerResourcesTemplate().getTemplate(templateName);
		mapData.remove("ifFontDesk");
		template.setEncoding("UTF-8");
		StringWriter stream = new StringWriter();
		template.process(mapData, stream);
		return stream.toString();
	}
	
	/**
	 * 根据模板生成html文件
	 * 
	 * @param ftlPath
	 *            文件的路径
	 * @param data
	 *            数据
	 * @param param
	 *            生成的文件路径，可选第二个为前缀
	 * @return
	 */
	public boolean createHtml(String ftlPath, Map<String, Object> data,
			String... param) {
		String htmlPath = param[0];
		if (ToolsUtil.isNull(ftlPath) || ToolsUtil.isNull(htmlPath))
			return false;
		Writer out = null;
		// 格式化文件路径并取出目录部分
		htmlPath = FileOperateUtil.getFormatFilePath(htmlPath);
		// Keeps everything up to and including the last slash, e.g. "site/news/a.html" gives
		// "site/news/"; a path without a slash gives an empty folder.
		String hPath = htmlPath.substring(0, htmlPath.lastIndexOf("/") + 1);
		try {
			Template template = null;

			String ifFontDesk = String.valueOf(data.get("ifFontDesk"));
			if (param.length > 1)
				ifFontDesk = StrUtil.doNull(ifFontDesk, param[1]);
			if (StrUtil.isNull(ifFontDesk)) {
				template = getFreeMarkerCFG().getTemplate(ftlPath);
			} else {
				template = getFreeMarkerCFGPrefix().getTemplate(ftlPath);
			}

			data.remove("ifFontDesk");

			if (template == null)
				return false;
			// 生成路径
			FileOperateUtil.newCreateFolder(hPath);
			File htmlFile = new File(htmlPath);
			// Output is written as UTF-8 to match the template encoding.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					htmlFile), "UTF-8"));
			template.process(data, out);
			out.flush();

		} catch (Exception e) {
			// Any exception from lookup, folder creation or rendering is logged and reported as
			// false.
			e.printStackTrace();
			log.error(e.getMessage());
			return false;
		} finally {
			// The writer is closed in every case, and a close failure is only logged, so it does
			// not change the returned value.
			try {
				if (out != null)
					out.close();
				out = null;
			} catch (Exception e0) {
				log.error(e0.getMessage());
			}
		}
		return true;
	}

	private Configuration getFreeMarkerCFG() {
		if (null == freemarker_cfg) {
			// Replaces "WEB-INF/classes/" in the class loader path with "WEB-INF/", e.g.
			// "/app/WEB-INF/classes/" gives "/app/WEB-INF/template/".
			File templateFile = new File(ToolsUtil.getClassLoaderPath()
					.replaceAll("WEB-INF/classes/", "WEB-INF/") + "template/");
			freemarker_cfg = new Configuration();
			try {
				freemarker_cfg.setDirectoryForTemplateLoading(templateFile);
				freemarker_cfg.setEncoding(Locale.CHINA, "UTF-8");
			} catch (IOException e) {
				// On failure the error is logged, and the configuration is still cached and
				// returned.
				log.error("Get tempalte error", e);
			}
			// The same five shared methods are registered on every configuration. Templates can
			// therefore call timeStr, priceStr, subString, str and statusText whichever source
			// they come from.
			freemarker_cfg.setSharedVariable("timeStr", new FormatDateMethod());
			freemarker_cfg
					.setSharedVariable("priceStr", new FormatPriceMethod());
			freemarker_cfg.setSharedVariable("subString",
					new SubStringMethod());
			freemarker_cfg.setSharedVariable("str", new StringNullMethod());
			freemarker_cfg.setSharedVariable("statusText", new WbdInfoStatusMethod());
		}
		return freemarker_cfg;
	}

	private Configuration getFreeMarkerCFGPrefix() {
		if (null == freemarker_cfg_prefix) {
			File templateFile = new File(ToolsUtil.getClassLoaderPath()
					.replaceAll("WEB-INF/classes/", "wcm/"));
			freemarker_cfg_prefix = new Configuration();
			try {
				freemarker_cfg_prefix.setDirectoryForTemplateLoading(templateFile);
				freemarker_cfg_prefix.setEncoding(Locale.CHINA, "UTF-8");
			} catch (IOException e) {
				log.error("Get tempalte error", e);
			}
			freemarker_cfg_prefix.setSharedVariable("timeStr", new FormatDateMethod());
			freemarker_cfg_prefix.setSharedVariable("priceStr", new FormatPriceMethod());
			freemarker_cfg_prefix.setSharedVariable("subString", new SubStringMethod());
			freemarker_cfg_prefix.setSharedVariable("str", new StringNullMethod());
			freemarker_cfg_prefix.setSharedVariable("statusText", new WbdInfoStatusMethod());
		}
		return freemarker_cfg_prefix;
	}
	
	private Configuration getFreeMarkerResourcesTemplate() {
		if (null == freemarker_cfg_resources) {
			freemarker_cfg_resources = new Configuration();
			// Loads templates from "/templates" relative to the classpath root, not from the web
			// folder.
			freemarker_cfg_resources.setClassForTemplateLoading(this.getClass(), "/templates");
			freemarker_cfg_resources.setEncoding(Locale.CHINA, "UTF-8");

			freemarker_cfg_resources.setSharedVariable("timeStr", new FormatDateMethod());
			freemarker_cfg_resources.setSharedVariable("priceStr",new FormatPriceMethod());
			freemarker_cfg_resources.setSharedVariable("subString",new SubStringMethod());
			freemarker_cfg_resources.setSharedVariable("str", new StringNullMethod());
			freemarker_cfg_resources.setSharedVariable("statusText", new WbdInfoStatusMethod());
		}
		return freemarker_cfg_resources;
	}
}
