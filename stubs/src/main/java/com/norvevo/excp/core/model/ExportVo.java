package com.norvevo.excp.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's export request: the folder and name of the file to write, the template
 * and the data (named values; an Excel data set is a List of rows under its objName).
 */
public class ExportVo {
	private String filePath;
	private String newFileName;
	private String templateName;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(String key, Object value) {
		params.put(key, value);
	}
}
