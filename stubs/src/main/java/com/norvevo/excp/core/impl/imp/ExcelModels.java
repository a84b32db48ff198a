package com.norvevo.excp.core.impl.imp;

import com.norvevo.excp.ConfigConstant;
import com.norvevo.excp.RuturnConfig;
import com.norvevo.excp.RuturnPropertyParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in part of the maker's Excel library: reads the import models. The model modelName is the
 * file config/excel/&lt;modelName&gt;.xml of the classes folder (or of the class path):
 *
 * <pre>
 * &lt;model objName="caProduction"&gt;
 * 	&lt;column header="商品名称" field="skuName"/&gt;
 * 	&lt;column index="3" field="caProduction.categoryLevel4" codeTableName="category"/&gt;
 * &lt;/model&gt;
 * </pre>
 *
 * Each column names its Excel column by header text (the first row of the sheet) or by 1-based
 * index, and the row key it fills: field, prefixed with the model's objName and "." unless it
 * already holds a ".". codeTableName is optional.
 */
class ExcelModels {

	private ExcelModels() {
	}

	static RuturnConfig load(String modelName) throws Exception {
		if (ConfigConstant.isNull(modelName)) {
			throw new IllegalArgumentException("缺少导入模型名称[modelName]");
		}
		if (modelName.contains("/") || modelName.contains("\\") || modelName.contains("..")) {
			throw new IllegalArgumentException("无效的导入模型名称：" + modelName);
		}
		String name = "config/excel/" + modelName + ".xml";
		File file = new File(ConfigConstant.getClassLoaderPath() + name);
		InputStream in = file.isFile() ? new FileInputStream(file) : null;
		if (in == null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			in = (loader != null ? loader : ExcelModels.class.getClassLoader()).getResourceAsStream(name);
		}
		if (in == null) {
			throw new FileNotFoundException("导入模型不存在：" + name);
		}
		try {
			return parse(modelName, in);
		} finally {
			in.close();
		}
	}

	private static RuturnConfig parse(String modelName, InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(in);
		Element root = doc.getDocumentElement();
		String objName = root.getAttribute("objName").trim();
		Map<String, RuturnPropertyParam> columns = new LinkedHashMap<String, RuturnPropertyParam>();
		NodeList list = root.getElementsByTagName("column");
		for (int i = 0; i < list.getLength(); i++) {
			Element column = (Element) list.item(i);
			String field = column.getAttribute("field").trim();
			if (field.length() == 0) {
				throw new IllegalArgumentException("导入模型[" + modelName + "]第" + (i + 1) + "列缺少field");
			}
			if (!field.contains(".")) {
				if (objName.length() == 0) {
					throw new IllegalArgumentException("导入模型[" + modelName + "]缺少objName，列[" + field + "]无法命名");
				}
				field = objName + "." + field;
			}
			String header = column.getAttribute("header").trim();
			String index = column.getAttribute("index").trim();
			int columnIndex = 0;
			if (index.length() > 0) {
				columnIndex = Integer.parseInt(index);
				if (columnIndex < 1) {
					throw new IllegalArgumentException("导入模型[" + modelName + "]列[" + field + "]的index须从1开始");
				}
			} else if (header.length() == 0) {
				throw new IllegalArgumentException("导入模型[" + modelName + "]列[" + field + "]缺少header或index");
			}
			columns.put(field, new RuturnPropertyParam(field, header.length() == 0 ? null : header, columnIndex,
					column.getAttribute("codeTableName").trim()));
		}
		if (columns.isEmpty()) {
			throw new IllegalArgumentException("导入模型[" + modelName + "]没有定义列");
		}
		return new RuturnConfig(modelName, columns);
	}
}
