package com.norvevo.excp.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's import request: the file to read, the import model and named values
 * ("valueMap": code table name + text → id, used to translate code-table columns).
 */
public class ImportVo {
	private String filePath;
	private String modelName;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Object getParams(String key) {
		return params.get(key);
	}

	public void setParams(String key, Object value) {
		params.put(key, value);
	}
}
