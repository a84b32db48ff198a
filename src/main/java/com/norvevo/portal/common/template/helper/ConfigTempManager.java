/*
 * Writes a project's Spring and MyBatis configuration files from FreeMarker templates.
 * createConfig reads the shared settings from the param map and first calls createSpring, which
 * renders one applicationContext file covering every sort. It then calls
 * createHibernateAndMyibatis, which queries the metadata rows of each sort through init and
 * renders one mapper XML per sort. Both steps run in that order inside one try block, so an
 * exception in the Spring step skips the mapper files, and success is reported only when both
 * finish.
 */
package com.norvevo.portal.common.template.helper;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.FileOperate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Description: 配置文件模版生成方法</p>
 * @className ConfigTempManager 
 */
public class ConfigTempManager extends SupperTemplateManager {

	/**
	 * 生成spring、myibatis配置
	 */
	@Override
	public boolean createConfig(Map<String,Object> param) {
		boolean mark = false;
		List<Map> list = (List<Map>) param.get("sortList");
		String jarPath = String.valueOf(param.get("packPath"));
		String projectName = String.valueOf(param.get("projectName"));
		String xmlPath = String.valueOf(param.get("filePath"));
		String sysName = String.valueOf(param.get("sysCode"));
		try {
			//spring
			createSpring(list, jarPath, projectName, xmlPath, sysName);
			
			//ibatis
			createHibernateAndMyibatis(list, jarPath, projectName, xmlPath, sysName);
			mark = true;
		} catch (Exception e) {
			log.error("生成配置失败", e);
		}
		return mark;
	}

	/**
	 * 构建spring applicationContext-#.xml配置
	 * 1:applicationContext-#.xml
	 * @param list
	 * @param jarPath
	 * @param projectName
	 * @param filePath
	 * @param sysName
	 * @throws Exception
	 */
	private void createSpring(List<Map> list,String jarPath,String projectName,String filePath,String sysName) throws Exception{
		// Example: filePath /out, projectName demo and sysCode crm lead to
		// /out/demo/src/main/resources/spring/applicationContext-crm.xml.
		String xmlPath = filePath+"/"+projectName+"/src/main/resources/spring/";
		FileOperate.getInstance().newCreateFolder(xmlPath);
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("packPath", jarPath);
		data.put("reqName", sysName);
		data.put("sysName", FileOperate.getInstance().toUpperFirst(sysName));
		// The whole sortList goes to the template as sorts, so a single file holds the entries for
		// all sorts.
		data.put("sorts", list);
		String result = FreemarkerHelper.instance().getTemplateStr(data, "config/spring/applicationContext.inc");
		FileOperate.getInstance().newCreateFile(xmlPath+"applicationContext-"+sysName+".xml", result);
	}
	
	/**
	 * 生成myibatis配置
	 * @param list
	 * @param jarPath
	 * @param projectName
	 * @param filePath
	 * @param sysName
	 * @throws Exception
	 */
	private void createHibernateAndMyibatis(List<Map> list,String jarPath,String projectName,String filePath,String sysName) throws Exception{
		String xmlPath = filePath+"/"+projectName+"/src/main/resources/";
		FileOperate.getInstance().newCreateFolder(xmlPath+"ibatis/sqlmaps/");
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("packPath", jarPath);
		ParamsVo vo = new ParamsVo();
		PubMetadata metadata = new PubMetadata();
		// One query map serves every sort; both of its keys are overwritten on each pass, so the
		// previous sort's sortId never reaches the next query.
		Map<String, Object> paramVo = new HashMap<String, Object>();
		for(Map map:list){
			metadata.setSortId(String.valueOf(map.get("sortId")));
			vo.setObj(metadata);
			paramVo.put("metadata.w_sortId", metadata.getSortId());
			paramVo.put("modelTypes", "s_metadata");
			List<Map<String,Object>> mts = (List<Map<String,Object>>)init(paramVo);
			data.put("metadatas", mts);
			data.put("sort", map);
			//构建ibatis配置
			String result = FreemarkerHelper.instance().getTemplateStr(data, "config/ibatis/ObjNameMapper.inc");
			// Each ### in the rendered text becomes #{, so a rendered ###id} ends up as #{id} in
			// the written mapper file.
			result = result.replaceAll("###", "#{");
			FileOperate.getInstance().newCreateFile(xmlPath+"ibatis/sqlmaps/"+map.get("objName")+"Mapper.xml", result);
		}
	}
}
