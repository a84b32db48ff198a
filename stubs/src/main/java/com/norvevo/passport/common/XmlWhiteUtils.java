package com.norvevo.passport.common;

import com.norvevo.tools.ConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the passport library's white list: config/white-list.xml holds, for each system
 * code, the paths open to anonymous users — url (the exact path) and paradigm (a path prefix,
 * "*" allowed at its end).
 */
public class XmlWhiteUtils {
	private static final XmlWhiteUtils instance = new XmlWhiteUtils();

	public static XmlWhiteUtils getInstance() {
		return instance;
	}

	/** Fills whiteUrl and whiteParadigm (ArrayList of String) of the system sysCode. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void deWhiteXml(Map whiteMap, String sysCode) {
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> paradigms = new ArrayList<String>();
		File file = new File(ConfigUtil.getClassLoaderPath() + "config/white-list.xml");
		try {
			Document doc = new SAXReader().read(file);
			for (Element system : (List<Element>) doc.getRootElement().elements("system")) {
				if (!system.attributeValue("code", "").equals(sysCode)) {
					continue;
				}
				for (Element url : (List<Element>) system.elements("url")) {
					urls.add(url.getTextTrim());
				}
				for (Element paradigm : (List<Element>) system.elements("paradigm")) {
					paradigms.add(paradigm.getTextTrim());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("读取白名单失败：" + file, e);
		}
		whiteMap.put("whiteUrl", urls);
		whiteMap.put("whiteParadigm", paradigms);
	}
}
