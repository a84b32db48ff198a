package com.norvevo.api.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's api.vo.ParamsVo: the request parameters carried through the
 * interceptor adapters.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ParamsVo {
	private Map params = new HashMap();
	private Object obj;

	public Map getParams() {
		return params;
	}

	public void setParams(Map params) {
		this.params = params == null ? new HashMap() : params;
	}

	public Object getParams(String key) {
		return params.get(key);
	}

	public void setParams(String key, Object value) {
		params.put(key, value);
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
