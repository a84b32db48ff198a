package com.${sysEname}.plugins;

import java.util.HashMap;
import java.util.Map;

/**
 * ${sysEname} 测试插件
 */
public class TestPluginImpl {

	public Object doInvoke(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<String, Object>(params);
		result.put("sysEname", "${sysEname}");
		return result;
	}
}
