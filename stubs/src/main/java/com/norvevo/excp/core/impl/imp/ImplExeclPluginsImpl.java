package com.norvevo.excp.core.impl.imp;

import java.util.Map;

/**
 * Stand-in for the maker's Excel import plugin entry: execute({methodName:"getModel", modelName})
 * answers the RuturnConfig of the import model modelName (see ExcelModels for its file).
 */
public class ImplExeclPluginsImpl {

	@SuppressWarnings("rawtypes")
	public Object execute(Map params) throws Exception {
		Object methodName = params == null ? null : params.get("methodName");
		if ("getModel".equals(methodName)) {
			Object modelName = params.get("modelName");
			return ExcelModels.load(modelName == null ? null : String.valueOf(modelName));
		}
		throw new IllegalArgumentException("不支持的方法：" + methodName);
	}
}
