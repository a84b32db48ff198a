/*
 * Generates project files from FreeMarker templates for the tables a request selects.
 * createProject loads the table list over RPC through init and stores it as "sortList" in a copy
 * of the request parameters. It then hands that map to one or more TemplateManager helpers, chosen
 * by the "createTemplate" code. Code "0" also writes pom.xml and site.xml through
 * FreemarkerHelper. The helpers are created once in the constructor and shared by every call on
 * the single, lazily built instance.
 */
package com.norvevo.portal.common.template;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.portal.common.template.helper.ActionTempManager;
import com.norvevo.portal.common.template.helper.ConfigTempManager;
import com.norvevo.portal.common.template.helper.EntityTempManager;
import com.norvevo.portal.common.template.helper.OtherTempManager;
import com.norvevo.portal.common.template.helper.PageTempManager;
import com.norvevo.portal.common.template.helper.PagesTempManager;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FreeMarker模板方法执行服务\生成项目文件信息
 */
public class BuildProjectFactory {

	private Logger log = LoggerFactory.getLogger(getClass());
	private static BuildProjectFactory instance;
	/**
	 * Holds the helpers under the key names that createProject and createProjects look up; the
	 * constructor fills it once and nothing changes it afterwards.
	 */
	private Map<String,TemplateManager> temps = new HashMap<String,TemplateManager>();
	
	private BuildProjectFactory() {
		temps.put("pageTemp", new PageTempManager());
		temps.put("actionTemp", new ActionTempManager());
		temps.put("configTemp", new ConfigTempManager());
		temps.put("otherTemp", new OtherTempManager());
		temps.put("entityTemp", new EntityTempManager());
		temps.put("pagesTemp", new PagesTempManager());
	}

	public static BuildProjectFactory instance() {
		if (null == instance) {
			instance = new BuildProjectFactory();
		}
		return instance;
	}
	
	/**
	 * 根据createTemplate生成项目文件
	 * @param param 参数传递
	 * @return boolean
	 */
	public boolean createProject(Map<String,String> param) {
		String createTemplate = param.get("createTemplate");
		boolean mark = false;
		// Works on a copy so the table list can be added without changing the caller's String-only
		// map.
		Map<String,Object> map = new HashMap<String, Object>();
		map.putAll(param);
		Map<String, Object> paramVo = new HashMap<String, Object>();
		// The selected ids filter the query on the table-info model.
		paramVo.put("sortInfo.w_sortId", param.get("ids"));
		paramVo.put("modelTypes", "s_sortInfo");
		List list = (List)this.init(paramVo);
		// With no tables nothing is generated and false is returned.
		if(ToolsUtil.isEmpty(list)) {
			log.info("没有获取到数据表信息");
			return mark;
		}
		map.put("sortList", list);
		if ("0".equals(createTemplate)) {
			// Code "0" runs the page, entity, other and config helpers in turn. Because &= does
			// not short-circuit, every helper is still called after a failure. The result is true
			// only if all four return true, e.g. true, false, true, true gives false.
			mark = temps.get("pageTemp").createPage(map);
			mark &= temps.get("entityTemp").createEntity(map);
			mark &= temps.get("otherTemp").createOther(map);
			mark &= temps.get("configTemp").createConfig(map);
			// The pom and site files are written last, and their outcome does not affect the
			// returned flag.
			this.otherInfo(map);
		} else if ("1".equals(createTemplate)) {
			mark = temps.get("pageTemp").createPage(map);
		  } else if("6".equals(createTemplate)) {
			mark = temps.get("pagesTemp").createPage(map);
		  } else if ("2".equals(createTemplate)) {
			mark = temps.get("configTemp").createConfig(map);
		  } else if ("3".equals(createTemplate)) {
		  } else if ("4".equals(createTemplate)) {
			mark = temps.get("entityTemp").createEntity(map);
		  } else if ("5".equals(createTemplate)) {
			mark = temps.get("otherTemp").createOther(map);
		  }
		
		return mark;
	}
	
	public boolean createProjects(Map<String,Object> param) {
		boolean mark = false;
		// Passes the caller's map straight to the multi-page helper without loading a table list
		// first.
		mark = temps.get("pagesTemp").createPage(param);
		return mark;
	}
	
	/**
	 * 生成pom 文件信息
	 * @param param
	 */
	private void otherInfo(Map param){
		// String.valueOf turns a missing key into the text "null", which then becomes part of the
		// paths.
		String jarPath = String.valueOf(param.get("packPath")); //获取依赖包路径
		String prefix = String.valueOf(param.get("projectName"))+"/"; //项目名称
		// For filePath "/out" and projectName "demo" this gives "/out/demo/", so later file names
		// are appended without a leading slash.
		String xmlPath = String.valueOf(param.get("filePath"))+ "/" + prefix; //xml 输出路径
		FileOperate.getInstance().newCreateFolder(xmlPath+"/");
		FileOperate.getInstance().newCreateFolder(xmlPath+"/src/site/");
		FileOperate.getInstance().newCreateFolder(xmlPath+"/src/test/resources/");
		FileOperate.getInstance().newCreateFolder(xmlPath+"/src/test/java/");
		
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("packPath",jarPath);
		data.put("projectName",String.valueOf(param.get("projectName")));
		try {
			String result = FreemarkerHelper.instance().getTemplateStr(data, "xml/pom.inc");
			FileOperate.getInstance().newCreateFile(xmlPath+"pom.xml", result);
			
			// The literal "${reports}" is handed to the site template as data, so it reaches the
			// output as that text instead of being expanded here.
			data.put("bodyReports", "${reports}");
			result = FreemarkerHelper.instance().getTemplateStr(data, "xml/site.inc");
			FileOperate.getInstance().newCreateFile(xmlPath+"src/site/site.xml", result);
		} catch (Exception e) {
			log.error("生成xml文件失败",e);
		}
	}
	
	/**
	 * 初始查找内容
	 * @param map
	 * @return
	 */
	public Object init(Map map){
		// Adds the RPC options to the caller's map in place. The entity of the response is
		// returned as is, and callers cast it to a List.
		map.put("resultType", "objInfo");
		map.put("resultObjType", "list");
		map.put("sysPass", ConfigUtil.getInstance().interfacePass());
		ResultEntity entity = LoadRpcService.service().doServiceClient(PortalPubFactory.getInstance().getBeanId(""), "dymicSql", map, PortalPubFactory.getInstance().getRpcInfo("ius"));
		return entity.getEntity();
	}
}
