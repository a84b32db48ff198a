/*
 * Generates the controller-layer source files of a project from FreeMarker templates. createAction
 * derives one target directory from the param map and renders two shared classes once. It then
 * renders one action class per entry of sortList, reusing a single data map whose per-sort keys
 * are overwritten on each pass. It returns true only when every render and write finishes without
 * an exception; on failure it logs and returns false without undoing files already written.
 */
package com.norvevo.portal.common.template.helper;

import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.FileOperate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Description:action模版生成方法</p>
 * @className ActionTempManager 
 */
public class ActionTempManager extends SupperTemplateManager {

	/**
	 * 生成action与controller
	 */
	@Override
	public boolean createAction(Map<String,Object> param) {
		boolean mark = false;
		List<Map<String,Object>> list = (List<Map<String,Object>>) param.get("sortList");
		String jarPath = String.valueOf(param.get("packPath"));
		String prefix = String.valueOf(param.get("projectName"))+"/src/main/";
		// Example: filePath /out, projectName demo and packPath com.acme.app give
		// /out/demo/src/main/java/com/acme/app/controller/.
		String xmlPath = String.valueOf(param.get("filePath"))+"/"+prefix+"java/"+jarPath.replace(".", "/")+"/controller/";
		String sysName = String.valueOf(param.get("sysCode"));
		FileOperate.getInstance().newCreateFolder(xmlPath);
		
		// The same name is passed to the template and used as the file name, so the class name and
		// the file name stay in step.
		String restfullClassName = "Restfull"+FileOperate.getInstance().toUpperFirst(sysName)+"Action";
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("restfullClassName", restfullClassName);
		data.put("packPath", jarPath);
		data.put("reqName", sysName);
		try {
			String result = FreemarkerHelper.instance().getTemplateStr(data, "controller/RestfullAction.inc");
			FileOperate.getInstance().newCreateFile(xmlPath+restfullClassName+".java", result);
			
			result = FreemarkerHelper.instance().getTemplateStr(data, "controller/SuperAction.inc");
			FileOperate.getInstance().newCreateFile(xmlPath+"UnitySupperAction.java", result);
			
			// sortList is cast without a check, so a missing list makes this loop throw inside the
			// try and the method return false after the two shared files are written.
			for(Map<String,Object> map:list){
				String reqObjName = FileOperate.getInstance().toCamelNamed(String.valueOf(map.get("sortCode")));
				data.put("reqObjName", reqObjName);
				data.put("sort", map);
				result = FreemarkerHelper.instance().getTemplateStr(data, "controller/ObjAction.inc");
				FileOperate.getInstance().newCreateFile(xmlPath+String.valueOf(map.get("objName"))+"Action.java", result);
			}
			mark = true;
		} catch (Exception e) {
			log.error("生成action失败", e);
		}
		return mark;
	}
}
