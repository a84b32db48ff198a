/*
 * Generates the DAO, manager and service layer sources of a project from FreeMarker templates.
 * createOther(Map) builds the package source root and runs createManager, which prepares the dao,
 * manager and service/impl directories and writes three classes per sort. It then runs the private
 * createOther, which writes three classes shared by the whole system. Both steps sit in one try
 * block, so the first exception stops all remaining output and the result is false.
 */
package com.norvevo.portal.common.template.helper;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Description: 其他文件模版生成方法manager</p>
 * @className OtherTempManager 
 */
public class OtherTempManager extends SupperTemplateManager {

	/**
	 * 实现SupperTemplateManager的createOther方法
	 * @param param
	 * @return
	 */
	@Override
	public boolean createOther(Map<String,Object> param) {
		boolean mark = false;
		List<Map> list = (List<Map>) param.get("sortList");
		String jarPath = String.valueOf(param.get("packPath"));
		String prefix = String.valueOf(param.get("projectName"))+"/src/main/";
		// xmlPath is the package source root without a trailing slash, e.g.
		// /out/demo/src/main/java/com/acme/app; the helpers append /dao/, /manager/ and similar
		// parts.
		String xmlPath = String.valueOf(param.get("filePath"))+"/"+prefix+"java/"+jarPath.replace(".", "/");
		String sysName = String.valueOf(param.get("sysCode"));
		// createManager runs first because the shared-class step calls no newCreateFolder and
		// writes into the manager and service/impl directories set up there.
		try {
			//manager
			createManager(list, jarPath, prefix, xmlPath, sysName);
			
			//other
			//其他相关配置
			createOther(list, jarPath, prefix,xmlPath, sysName);
			mark = true;
		} catch (Exception e) {
			log.error("生成其他文件失败", e);
		}
		return mark;
	}
	
	/**
	 * 构建impManager配置
	 * 1:DaoImpl
	 * 2:Manager
	 * 3:ManagerImpl
	 * @param list
	 * @param jarPath
	 * @param projectName
	 * @param filePath
	 * @param sysName
	 * @throws Exception
	 */
	private void createManager(List<Map> list,String jarPath,String projectName,String filePath,String sysName) throws Exception{
		FileOperate.getInstance().newCreateFolder(filePath+"/manager/");
		FileOperate.getInstance().newCreateFolder(filePath+"/service/impl/");
		FileOperate.getInstance().newCreateFolder(filePath+"/dao/");
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("packPath", jarPath);
		data.put("reqName", sysName);
		data.put("sysName", FileOperate.getInstance().toUpperFirst(sysName));
		// data and paramVo live across all sorts, so keys set for one sort stay in data until a
		// later sort overwrites them.
		Map<String, Object> paramVo = new HashMap<String, Object>();
		new ParamsVo();
		PubMetadata metadata = new PubMetadata();
		for(Map map:list){
			String objName = String.valueOf(map.get("objName"));
			data.put("sort", map);
			// DaoImpl and Manager are rendered before the metadata query, so their templates see
			// packPath, reqName, sysName and sort, plus any keys left from the previous sort.
			String  result = FreemarkerHelper.instance().getTemplateStr(data, "dao/ObjNameDaoImpl.inc");
			FileOperate.getInstance().newCreateFile(filePath+"/dao/"+objName+"DaoImpl.java", result);
			result = FreemarkerHelper.instance().getTemplateStr(data, "manager/ObjNameManager.inc");
			FileOperate.getInstance().newCreateFile(filePath+"/manager/"+objName+"Manager.java", result);
			// 用于获取相应数据表的元数据
			paramVo.put("metadata.w_sortId", String.valueOf(map.get("sortId")));
			paramVo.put("modelTypes", "s_metadata");
			List<Map<String,Object>> mts = (List<Map<String,Object>>)init(paramVo);
			// An empty or missing result leaves metadatas and the primary-key entries as they
			// were.
			if(!ToolsUtil.isEmpty(mts)){
				for(int i=0; i<mts.size(); i++){
					Map<String,Object> mt = mts.get(i);
					// The break keeps the first row with dataRestrict 1: for rows name(0), id(1),
					// code(1), PrimaryId becomes id and PrimaryAttr gets toUpperFirst of id.
					if("1".equals(String.valueOf(mt.get("dataRestrict")))){
						data.put("PrimaryAttr", FileOperate.getInstance().toUpperFirst(String.valueOf(mt.get("dataAttr"))));
						data.put("PrimaryId", String.valueOf(mt.get("dataAttr")));
						break;
					}
				}
				data.put("metadatas", mts);
			}
			data.put("beanName", FileOperate.getInstance().toLowerFirst(String.valueOf(objName)));
			result = FreemarkerHelper.instance().getTemplateStr(data, "service/impl/ObjNameManagerImpl.inc");
			FileOperate.getInstance().newCreateFile(filePath+"/service/impl/"+objName+"ManagerImpl.java", result);
		}

	}
	
	/**
	 * 其他
	 * 1:ServiceImpl
	 * 2:UnityBaseManager.java
	 * 3:ProxyManagerImpl
	 * @param list
	 * @param jarPath
	 * @param projectName
	 * @param filePath
	 * @param sysName
	 * @throws Exception
	 */
	private void createOther(List<Map> list,String jarPath,String projectName,String filePath,String sysName) throws Exception{
		//service路径
		String xmlPath = filePath+"/service/";
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("packPath", jarPath);
		data.put("sysName", FileOperate.getInstance().toUpperFirst(sysName));
		String  result = FreemarkerHelper.instance().getTemplateStr(data, "service/ServiceImpl.inc");
		// File names embed toUpperFirst(sysCode), the same value the templates receive as sysName.
		FileOperate.getInstance().newCreateFile(xmlPath+FileOperate.getInstance().toUpperFirst(sysName)+"ServiceImpl.java", result);
		
		result = FreemarkerHelper.instance().getTemplateStr(data, "manager/UnityBaseManager.inc");
		FileOperate.getInstance().newCreateFile(filePath+"/manager/UnityBaseManager.java", result);
		result = FreemarkerHelper.instance().getTemplateStr(data, "service/impl/ProxyManagerImpl.inc");
		FileOperate.getInstance().newCreateFile(filePath+"/service/impl/"+FileOperate.getInstance().toUpperFirst(sysName)+"ProxyManagerImpl.java", result);
	}
	
}
