package com.norvevo.client;

import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the backend client's form-parameter helper: turns a form definition of the
 * form-parameter cache (a sysParamManager row) into the query parameters of a dymicSql call.
 */
public class IUSRequestParams {

	@SuppressWarnings("rawtypes")
	public static Map analyzeParams(Map paramDef) {
		return analyzeParams(paramDef, new HashMap());
	}

	/** modelTypes, sqlKeyId (default "sqlKeyId"), datasource (the form's sysName) and orderBy of the form. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map analyzeParams(Map paramDef, Map reqParams) {
		Map result = new HashMap();
		result.put("modelTypes", paramDef.get("modelTypes"));
		result.put("sqlKeyId", StrUtil.doNull((String) paramDef.get("sqlKeyId"), "sqlKeyId"));
		if (StrUtil.isNotNull((String) paramDef.get("sysName")) && reqParams.get("datasource") == null) {
			result.put("datasource", paramDef.get("sysName"));
		}
		if (StrUtil.isNotNull((String) paramDef.get("orderBy")) && reqParams.get("orderBy") == null) {
			result.put("orderBy", paramDef.get("orderBy"));
		}
		return result;
	}
}
