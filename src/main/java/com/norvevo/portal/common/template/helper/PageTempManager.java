/*
 * Generates a JSP list page per sort under a directory read from config.properties and registers
 * that page's add, edit and search forms. createPage delegates to newMethod, which resolves and
 * checks the output directory, then handles each sort in turn. For each sort it queries the
 * metadata through init, renders the list template chosen by templateName, and calls initSave for
 * each form the param_manager_data_ cache does not hold. After each sort it calls
 * initParamManagerInfo. The private defaultMethod follows the same steps with a fixed template and
 * a path built from filePath and projectName.
 */
package com.norvevo.portal.common.template.helper;

import com.norvevo.cache.util.Validator;
import com.norvevo.info.entity.PubMetadata;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.thread.CreateParamManagerInfoJob;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Description:页面模版生成方法</p>
 * @className PageTempManager 
 */
public class PageTempManager extends SupperTemplateManager {

	/**
	 * 生成页面
	 * 可以根据templateName生成不同的模版
	 */
	@Override
	public boolean createPage(Map<String,Object> param) {
		return newMethod(param);
	}
	
	/**
	 * 自定义模版
	 * @param param
	 * @return
	 */
	private boolean newMethod(Map<String,Object> param) {
		boolean mark = false;
		List<Map> list = (List<Map>) param.get("sortList");
		//获取配置文件
		String root = ConfigUtil.getInstance().getLocalByKey("config.properties", "jsp_path");
		// root is read before the try, so a missing jsp_path value throws out of createPage
		// instead of returning false; the appended slash makes jsp_path /var/jsp and filePath
		// admin give /var/jsp/admin/.
		if(!root.endsWith("/")){
			root += "/";
		}
		String xmlPath = root+String.valueOf(param.get("filePath"))+"/";
		
		/**
		 * 第一步
		 * 获取基础模板相关信息
		 */
		Map<String,Object> data = new HashMap<String,Object>();
		try {
			//组装begin
			PubMetadata metadata = new PubMetadata();
			
			//创建目录
			checkUnderRoot(root, xmlPath);
			// The check just above compares canonical paths, so filePath ../x throws an
			// IOException and the catch returns false before any folder is made.
			FileOperate.getInstance().newCreateFolder(xmlPath);
			
			/**
			 * 获取系统相关信息
			 */
			//sysParamManager表获取sortId为param_manager的数据
			metadata.setSortId("param_manager");
			Map<String, Object> paramVo = new HashMap<String, Object>();
			paramVo.put("sysParamManager.w_sortId", "param_manager");
			paramVo.put("modelTypes", "s_sysParamManager");
			List<Map> pms = (List<Map>)init(paramVo);
			
			//循环组装每个sort数据
			for(Map map:list){
				//组装对象名
				String reqObjName = String.valueOf(map.get("objName"));
				// objName becomes part of the file name, so it is checked per sort; a failing name
				// ends the run with false, leaving pages of earlier sorts in place.
				checkUnderRoot(root, xmlPath+reqObjName+"-list.jsp");
				
				data.put("objName", reqObjName);
				data.put("sort", map);
				
					/**
					 * 第二步
					 * 获取页面元数据有相关信息
					 */
					paramVo.remove("sysParamManager.w_sortId");
					// paramVo is reused: the sysParamManager query key is dropped and the metadata
					// key is removed again after the call, but the insert keys added further down
					// stay in the map for later queries.
					paramVo.put("metadata.w_sortId", String.valueOf(map.get("sortId")));
					paramVo.put("modelTypes", "s_metadata");
					List<Map> mts = (List<Map>)init(paramVo);
					paramVo.remove("metadata.w_sortId");
					data.put("metadatas", mts);
					data.put("projectName", param.get("projectName"));
					
					/**
					 * 第三步
					 * 获取主键字段
					 */
					for(int i=0; i<mts.size(); i++){
						// There is no break, so the last row with dataRestrict 1 wins; with none,
						// primaryKeyId keeps the value from an earlier sort or stays unset.
						Map mtp = mts.get(i);
						if("1".equals(String.valueOf(mtp.get("dataRestrict")))){
							data.put("primaryKeyId", String.valueOf(mtp.get("dataAttr")));
							data.put("dataPrimaryKey", String.valueOf(mtp.get("dataAttr")));
						}
					}
					
					//获取jsp模版，
					String templateDefaultName = "coding/pages/objName-list.inc";
					// When templateName is absent, String.valueOf passes the text null, and
					// getDefaultStr decides whether the default list template is used.
					String templateName = Validator.getDefaultStr(String.valueOf(param.get("templateName")), templateDefaultName);
					String result = FreemarkerHelper.instance().getTemplateStr(data, templateName);
					//替换###标记为$
					result = result.replace("###", "$");
					// Every ### in the rendered page has just become $, so ###{name} is written as
					// ${name}.
					FileOperate.getInstance().newCreateFile(xmlPath+reqObjName+"-list.jsp", result);
					//组装curd form
					String[] modelTypes = {"i_"+reqObjName, "u_"+reqObjName, "s_"+reqObjName};
					// Index i pairs each form with its model type: addForm with i_objName,
					// editForm with u_objName, searchForm with s_objName.
					String[] formNames = {"addForm", "editForm", "searchForm"};
					BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("param_manager_data_", 86400);
					for(int i=0; i<formNames.length; i++){
						//pageName为objName-list
						String pageName = reqObjName+"-list";
						String formName = formNames[i];
						// For objName user the keys are addForm_user-list, editForm_user-list and
						// searchForm_user-list.
						String key = formName+"_"+pageName;
						Object obj = oscache.get(key);
						// A record is saved only when the cache returns nothing for the key, so a
						// form already cached is not inserted again.
						if(ToolsUtil.isEmpty(obj)){
							Map<String, Object> vo = new HashMap<String, Object>();
							paramVo.put("sysParamManager.modelTypes", modelTypes[i]);
							paramVo.put("sysParamManager.formName", formName);
							paramVo.put("sysParamManager.delStatus", "F");
							paramVo.put("sysParamManager.createTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
							paramVo.put("sysParamManager.pageName", pageName);
							paramVo.put("modelTypes", "i_sysParamManager");
							initSave(paramVo);
						}
					}
					CreateParamManagerInfoJob.getInstance().initParamManagerInfo();
			}
			mark = true;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("生成页面失败", e);
		}
		return mark;
	}
	
	/**
	 * Throws IOException unless path, after canonical resolution of dot segments, lies inside
	 * root; a path equal to root passes, because Path.startsWith accepts equal paths.
	 */
	private void checkUnderRoot(String root, String path) throws IOException {
		Path base = new File(root).getCanonicalFile().toPath();
		Path target = new File(path).getCanonicalFile().toPath();
		if (!target.startsWith(base)) {
			throw new IOException("路径不在目录" + root + "下: " + path);
		}
	}
	
	/**
	 * 默认模板
	 * @param param
	 * @return
	 */
	private boolean defaultMethod(Map<String, Object> param) {
		// Writes the page to filePath/projectName/pages/ while also preparing a jsp/ subfolder,
		// adds sysName to the template data and always renders the default list template.
		boolean mark = false;
		List<Map> list = (List<Map>) param.get("sortList");
		String prefix = String.valueOf(param.get("projectName"))+"/pages/";
		String xmlPath = String.valueOf(param.get("filePath"))+"/"+prefix;
		String sysName = String.valueOf(param.get("sysCode"));
		
		/**
		 * 第一步
		 * 获取基础模板相关信息
		 */
		Map<String,Object> data = new HashMap<String,Object>();
		try {
			//组装begin
			PubMetadata metadata = new PubMetadata();
			
			//创建目录
			FileOperate.getInstance().newCreateFolder(xmlPath);
			FileOperate.getInstance().newCreateFolder(xmlPath+"jsp/");
			
			/**
			 * 获取系统相关信息
			 */
			//sysParamManager表获取sortId为param_manager的数据
			metadata.setSortId("param_manager");
			Map<String, Object> paramVo = new HashMap<String, Object>();
			paramVo.put("sysParamManager.w_sortId", "param_manager");
			paramVo.put("modelTypes", "s_sysParamManager");
			List<Map> pms = (List<Map>)init(paramVo);
			
			//循环组装每个sort数据
			for(Map map:list){
				//组装对象名
				String reqObjName = String.valueOf(map.get("objName"));
				
				data.put("objName", reqObjName);
				data.put("sysName", sysName);
				data.put("sort", map);
				
					/**
					 * 第二步
					 * 获取页面元数据有相关信息
					 */
					paramVo.remove("sysParamManager.w_sortId");
					paramVo.put("metadata.w_sortId", String.valueOf(map.get("sortId")));
					paramVo.put("modelTypes", "s_metadata");
					List<Map> mts = (List<Map>)init(paramVo);
					paramVo.remove("metadata.w_sortId");
					data.put("metadatas", mts);
					data.put("projectName", param.get("projectName"));
					/**
					 * 第三步
					 * 获取主键字段
					 */
					for(int i=0; i<mts.size(); i++){
						Map mtp = mts.get(i);
						if("1".equals(String.valueOf(mtp.get("dataRestrict")))){
							data.put("primaryKeyId", String.valueOf(mtp.get("dataAttr")));
							data.put("dataPrimaryKey", String.valueOf(mtp.get("dataAttr")));
						}
					}
					
					String result = FreemarkerHelper.instance().getTemplateStr(data, "coding/pages/objName-list.inc");
					//替换###标记为$
					result = result.replace("###", "$");
					FileOperate.getInstance().newCreateFile(xmlPath+reqObjName+"-list.jsp", result);
					//组装curd form
					String[] modelTypes = {"i_"+reqObjName, "u_"+reqObjName, "s_"+reqObjName};
					String[] formNames = {"addForm", "editForm", "searchForm"};
					BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("param_manager_data_", 86400);
					for(int i=0; i<formNames.length; i++){
						//pageName为objName-list
						String pageName = reqObjName+"-list";
						String formName = formNames[i];
						String key = formName+"_"+pageName;
						Object obj = oscache.get(key);
						if(ToolsUtil.isEmpty(obj)){
							Map<String, Object> vo = new HashMap<String, Object>();
							paramVo.put("sysParamManager.modelTypes", modelTypes[i]);
							paramVo.put("sysParamManager.formName", formName);
							paramVo.put("sysParamManager.delStatus", "F");
							paramVo.put("sysParamManager.createTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
							paramVo.put("sysParamManager.pageName", pageName);
							paramVo.put("modelTypes", "i_sysParamManager");
							initSave(paramVo);
						}
					}
					CreateParamManagerInfoJob.getInstance().initParamManagerInfo();
			}
			mark = true;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("生成页面失败", e);
		}
		return mark;
	}

}
