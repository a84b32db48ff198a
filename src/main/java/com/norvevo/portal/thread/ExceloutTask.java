/*
 * Exports query results to a spreadsheet. getParams sets up the dynamic SQL request in the params
 * map. call then pages through the ius gateway 500 rows at a time, strips line breaks from each
 * row's field values and hands the rows to ExportExecl through vo. call returns 1 when the export
 * completes and 0 on any exception.
 */
package com.norvevo.portal.thread;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.IUSRequestParams;
import com.norvevo.database.model.Page;
import com.norvevo.excp.core.impl.LoadManager;
import com.norvevo.excp.core.manager.ExportExecl;
import com.norvevo.excp.core.model.ExportVo;
import com.norvevo.portal.common.oscache.CacheHelper;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExceloutTask implements Callable<Integer> {
	private Map<String, String> params;
	private String objName;
	private LoginUser loginUser;
	private ExportVo vo;
	public ExceloutTask(String objName,Map<String, String> params, LoginUser loginUser,ExportVo vo){
		this.params = params;
		this.objName = objName;
		this.loginUser = loginUser;
		this.vo=vo;
	}
	@Override
	public Integer call() throws Exception {
		int count = 1;
		try{
			getParams();
			boolean mark = true;
			int j = 1;
			params.put("rows", "500");
			Page page = null;
			List list = new ArrayList();
			do {
				// map is the same object as params, so the page number written here also stays in
				// the caller's map.
				Map map = params;
				map.put("page", j);
				ResultEntity entity = LoadRpcService.service().doServiceClient(PortalPubFactory.getInstance().getBeanId(params.get("datasource")), "dymicSql", map, PortalPubFactory.getInstance().getRpcInfo("ius"));
				if (null == entity.getEntity()) {
					mark = false;
				}else if(entity.getEntity() instanceof Page){
					page = (Page) entity.getEntity();
					if (!Validator.isEmpty(page.getPageObjects())) {
						list.addAll(page.getPageObjects());
						// Paging stops at the last page, on an empty page or on a null entity.
						// With pageCount 3, the loop requests pages 1, 2 and 3 and then ends.
						if (j >= page.getPageCount()) {
							mark = false;
						} else {
							j ++;
						}
					}else{
						mark = false;
					}
				}else if(entity.getEntity() instanceof List){
					list = (List) entity.getEntity();
					// 非分页结果一次取完
					mark = false;
				}else{
					mark = false;
				}
			} while (mark);
			for(Object object : list){
				DataMap dataMap = (DataMap) object;
				// Each row must be a DataMap whose objName entry is a map; otherwise the cast
				// throws and call returns 0.
				Map<String, Object> sm = (Map<String, Object>) dataMap.get(objName);
				for (String key : sm.keySet()) {
					String str = String.valueOf(sm.get(key));
					// Tabs, CR and LF are removed only from values that contain CR or LF. Those
					// values are written back as strings, and all other values keep their original
					// type.
					if (str.contains("\r") || str.contains("\n") || str.contains("\r\n")) {
						str = str.replaceAll("[\\t\\n\\r]", "");
						sm.put(key, str);
					}
				}
			}
			// 获取导出类
			ExportExecl exp = LoadManager.getInstance().getExp();
			vo.setParams(objName, list);
			exp.exportData(vo);
		}catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
		return count;
	}
	/**
	 * 获取scene配置参数
	 */
	@SuppressWarnings("unchecked")
	private void getParams() {
			params.put("resultType", "objInfo");
			params.put("sysPass", ConfigUtil.getInstance().interfacePass());
			String pageName = params.get("pageName");
			String formName = params.get("formName");
			// If formName or pageName is missing, or no settings are cached for formName_pageName,
			// the request falls back to model type "s_" plus objName. Otherwise the output of
			// analyzeParams is merged, and any key it returns replaces the one already set.
			if(StrUtil.isNull(formName) || StrUtil.isNull(pageName)) {
				params.put("sqlKeyId", "sqlKeyId");
				params.put("modelTypes", "s_"+objName);
				return ;
			}
			String key = formName+"_"+pageName;
			Map map = (Map) CacheHelper.getInstance().getIusParamCache(key);
			if (ToolsUtil.isEmpty(map)) {
				params.put("sqlKeyId", "sqlKeyId");
				params.put("modelTypes", "s_"+objName);
				return ;
			}
			Map resultMap = IUSRequestParams.analyzeParams(map);
			params.putAll(resultMap);
	}
	/*测试替换字符串中连续出现的tab、换行符（\n）、回车符*/
	public static void main(String[] args){
		String str = "asdasdads\r1231234\r\n13";
		String strr=str.replaceAll("\\t\\n\\r", "zxc");
		System.out.println(strr);
		
	}
}
