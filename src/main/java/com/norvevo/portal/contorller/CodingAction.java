package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.template.BuildProjectFactory;
import com.norvevo.portal.common.template.CreateTableSql;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.thread.FileOperateUtil;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.FileZipUtil;
import com.norvevo.tools.PropertiesConfig;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

/**
 *
 * 代码生成器
 */
@ResultFullAnntation(name="codingAction",urlPatterns= {"/common/coding/*"})
public class CodingAction extends SupperAction {



	/**
	 * 重写调用方法
	 */
	@Override
	protected void doInvoke(HttpServletRequest request, HttpServletResponse response, String methodType) throws Exception {
		// The superclass resolves which annotated handler matches methodType. A null result means
		// no handler is mapped to this path, which leads to the error page below.
		Method method = this.doInvoke(this.getClass(), request, response, methodType,"");
		if (null != method) {
			log.info("start doInvoke [" + method.getName() + "] [" + methodType + "].....");
			// Handlers are invoked with exactly (request, response), so every mapped method must
			// take those two parameters in that order or invoke throws.
			Object obj = method.invoke(this, request, response);
			// An empty handler result writes nothing. Otherwise both ResultMsg beans and plain
			// maps go through JSONObject.fromObject before output.
			if (!ToolsUtil.isEmpty(obj)) {
				JSONObject json = JSONObject.fromObject(obj);
				// The request's "callback" parameter is handed to outputJson together with the
				// JSON text.
				this.outputJson(json.toString(),response, request.getParameter("callback"));
			}
		} else {
			gotoErrorPage(request, response, "请求的Action地址未定义");
		}
	}


	/**
	 * 构建系统
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="buildProject",method="post")
	public ResultMsg buildProject(HttpServletRequest request, HttpServletResponse response) {
		// Parameters are read raw, so any missing one is null in the map. Note that tempIds
		// travels under the key "ids", not under its request name.
		String ids = request.getParameter("tempIds");
		String filePath = request.getParameter("filePath");
		String projectName = request.getParameter("projectName");
		String packPath = request.getParameter("packPath");
		String createTemplate = request.getParameter("createTemplate");
		String templateName = request.getParameter("templateName");

		Map<String, String> param = new HashMap<>();
		param.put("filePath", filePath);
		param.put("ids", ids);
		param.put("projectName", projectName);
		param.put("packPath", packPath);
		param.put("createTemplate", createTemplate);
		param.put("templateName", templateName);
		// The factory's boolean alone decides the outcome. The failure message is built first and
		// replaced only when mark is true.
		boolean mark = BuildProjectFactory.instance().createProject(param);
		ResultMsg rmsg = new ResultMsg("F", "工程生成失败！");
		if (mark) {
			rmsg = new ResultMsg("T", "工程生成成功！");
		}
		return rmsg;
	}
	
	/**
	 * 构建系统工程
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="buildProjects",method="post")
	public ResultMsg buildProjects(HttpServletRequest request, HttpServletResponse response) {
		// Two lookups feed the generator: the template header record, then its detail rows ordered
		// by tab_no. Either lookup coming back empty stops the request before anything is
		// generated.
		String tempId = request.getParameter("templateId");
		if(StrUtil.isNull(tempId)) {
			return  new ResultMsg("F", "缺少方法参数");
		}
		Map<String, Object> map = new HashMap<>();
		
		Map<String, Object> paramVo =new HashMap<>();
		paramVo.put("sysTemplate.w_templateId", tempId);
		paramVo.put("modelTypes", "s_sysTemplate");
		// Only the first matching template row is used, even if several rows share the id.
		List<Map> list =(List<Map>) BuildProjectFactory.instance().init(paramVo);
		if(ToolsUtil.isEmpty(list)) {
			return  new ResultMsg("F", "没有获取到定义的模板");
		}
		Map temp = list.get(0);
		map.put("template", temp);
		
		// A fresh map is built so the first query's filter keys are not carried into the detail
		// query.
		paramVo =new HashMap<>();
		paramVo.put("sysTemplateInfo.w_templateId", tempId);
		paramVo.put("modelTypes", "s_sysTemplateInfo");
		paramVo.put("orderBy", "sysTemplateInfo.tab_no asc");
		List<Map> listDetail =(List<Map>) BuildProjectFactory.instance().init(paramVo);
		if(ToolsUtil.isEmpty(listDetail)) {
			return  new ResultMsg("F", "没有获取到定义的模板详情");
		}
		map.put("detail", listDetail);
		
		
		// createProjects receives the header under "template" and the ordered detail list under
		// "detail".
		boolean mark = BuildProjectFactory.instance().createProjects(map);
		ResultMsg rmsg = new ResultMsg("F", "工程生成失败！");
		if (mark) {
			rmsg = new ResultMsg("T", "工程生成成功！");
		}
		return rmsg;
	}
	
	/**
	 * 构建系统页面
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="createPage",method="post")
	public ResultMsg createPage(HttpServletRequest request, HttpServletResponse response) {
		// Follows the same two-step shape as buildProjects, but the header comes from the
		// page-manager model and the details from the page-detail model.
		String pageId = request.getParameter("pageId");
		if(StrUtil.isNull(pageId)) {
			return  new ResultMsg("F", "缺少方法参数");
		}
		Map<String, Object> map = new HashMap<>();
		
		Map<String, Object> paramVo =new HashMap<>();
		paramVo.put("sysPageManager.w_pageId", pageId);
		paramVo.put("modelTypes", "s_sysPageManager");
		List<Map> list =(List<Map>) BuildProjectFactory.instance().init(paramVo);
		if(ToolsUtil.isEmpty(list)) {
			return  new ResultMsg("F", "没有获取到定义的模板");
		}
		Map temp = list.get(0);
		map.put("template", temp);
		
		paramVo =new HashMap<>();
		// The page id is bound to the detail model's module-id filter, so the details are the rows
		// whose module id equals this page id.
		paramVo.put("sysPageDetail.w_moduleId", pageId);
		paramVo.put("modelTypes", "s_sysPageDetail");
		paramVo.put("orderBy", "sysPageDetail.tab_no asc");
		List<Map> listDetail =(List<Map>) BuildProjectFactory.instance().init(paramVo);
		if(ToolsUtil.isEmpty(listDetail)) {
			return  new ResultMsg("F", "没有获取到定义的模板详情");
		}
		map.put("detail", listDetail);
		
		
		boolean mark = BuildProjectFactory.instance().createProjects(map);
		ResultMsg rmsg = new ResultMsg("F", "工程生成失败！");
		if (mark) {
			rmsg = new ResultMsg("T", "工程生成成功！");
		}
		return rmsg;
	}
	
	
	/**
	 * html构建系统页面
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="createPageContent",method="post")
	public ResultMsg createPageContent(HttpServletRequest request, HttpServletResponse response) {
		// Resolves a chain of records before generating: pageId gives the page record, its mainObj
		// gives a table name, the table name gives a sortInfo row and its sortId, and the sortId
		// gives the field metadata. All of these are gathered into the data map handed to the
		// generator.
		Map<String, Object> data = new HashMap<>();
		String pageId = request.getParameter("pageId");
		String databaseType = request.getParameter("databaseType");
		if(StrUtil.isNull(pageId)) {
			return  new ResultMsg("F", "缺少方法参数");
		}
		//页面管理定义
		Map<String, Object> paramVo =new HashMap<>();
		paramVo.put("sysPageManager.w_pageId", pageId);
		paramVo.put("modelTypes", "s_sysPageManager");
		// The page record's mainObj value names the data table that the later sortInfo lookup
		// searches for.
		List<DataMap> list =(List<DataMap>) BuildProjectFactory.instance().init(paramVo);
		if(ToolsUtil.isEmpty(list)) {
			return  new ResultMsg("F", "没有获取到定义的模板");
		}
		
		DataMap sysPageManagerObj = list.get(0);
		//数据表名称
		String tableName = String.valueOf(sysPageManagerObj.get("mainObj"));
		
		// The same page record is stored under two keys so templates written against either name
		// find it.
		data.put("sysPageManager", sysPageManagerObj);
		data.put("template", sysPageManagerObj);
		
		// ctx carries the servlet context path so generated links can be prefixed with it.
		data.put("ctx", request.getContextPath());
		
		//通过表名  -> 获取  品种ID
		
		paramVo =new HashMap<>();
		paramVo.put("modelTypes", "s_sortInfo");
		paramVo.put("sortInfo.w_infoTableName", tableName);
		// These table-definition lookups are pinned to the "plateform" datasource instead of the
		// default one.
		paramVo.put("datasource", "plateform");
		List<DataMap> sortInfoList =(List<DataMap>) CreateTableSql.instance().init(paramVo);
		if(sortInfoList == null || sortInfoList.size() < 1) {
			return  new ResultMsg("F", "未找的表数据！");
		}
		log.info("查询出数据表 ->  [" + sortInfoList.size() + "]条记录！");
		DataMap sortInfoObj = sortInfoList.get(0);
		// Only the first sortInfo match supplies the sortId, even when several rows carry the same
		// table name.
		String sortId = String.valueOf(sortInfoObj.get("sortId"));
		data.put("sortInfo", sortInfoObj);
		
		//然后通过品种ID  -> 获取  数据表定义字段
		
		Map<String, Object> pubMetadataVo =new HashMap<>();

		pubMetadataVo.put("modelTypes", "s_metadata");
		pubMetadataVo.put("metadata.wi_sortId", sortId);
		// reserved1 is sorted as a number through a database-specific cast, so "10" comes after
		// "9". A databaseType other than oracle or mysql, including null, leaves orderBy as an
		// empty string.
		String orderByVal = "";
        if ("oracle".equalsIgnoreCase(databaseType)) {
        	orderByVal = "to_number(metadata.reserved1) asc";
        } else if ("mysql".equalsIgnoreCase(databaseType)) {
        	orderByVal = "cast(metadata.reserved1 as unsigned int) asc ";
        } 
		pubMetadataVo.put("orderBy", orderByVal);
		pubMetadataVo.put("datasource", "plateform");
		List<DataMap> pubMetadataList =(List<DataMap>) CreateTableSql.instance().init(pubMetadataVo);
		// pubMetadataList is used without a null check, so a null from init would throw here.
		log.info("查询出字段数 ->  [" + pubMetadataList.size() + "]条记录！");
		data.put("fieldListMap", pubMetadataList);
		
		// The data map reaches createProjects carrying sysPageManager, template, ctx, sortInfo and
		// fieldListMap.
		boolean mark = BuildProjectFactory.instance().createProjects(data);
		ResultMsg rmsg = new ResultMsg("F", "工程生成失败！");
		if (mark) {
			rmsg = new ResultMsg("T", "工程生成成功！");
		}
		return rmsg;
	}

	/**
	 * 生成表结构语句生成
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="buildSql",method="post")
	public ResultMsg buildSql(HttpServletRequest request, HttpServletResponse response) {
		// databaseType is passed through as-is and may be null. The generated SQL text is returned
		// as the message of a "T" result, whatever it contains.
		String databaseType = request.getParameter("databaseType");
		Map<String, String> params = new HashMap<>();
		params.put("databaseType", databaseType);
		String sql = CreateTableSql.instance().createTable(params);
		return new ResultMsg("T", sql);
	}

	/**
	 * 生成administration左侧菜单
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="buildMenu",method="post")
	public ResultMsg buildLeftPage(HttpServletRequest request, HttpServletResponse response) {
		// Renders the children of module id as a nested sidebar list and writes it to a
		// left-menu.ftl file named after the system.
		String id = request.getParameter("id");
		if(Validator.isNull(id)) {
			return new ResultMsg("F", "请选择要生成的系统模块");
		}
		
		Map<String, Object> paramVo =new HashMap<>();
		paramVo.put("modelTypes", "s_sysModule");
		paramVo.put("sysModule.fatherId", id);
		
		// menu_path from config.properties plus a trailing slash forms the base for the written
		// menu file.
		String path=ConfigUtil.getInstance().getLocalByKey("config.properties","menu_path")+"/";
		
		//生成第一级系统
		List list = (List)CreateTableSql.instance().init(paramVo);
		if(Validator.isEmpty(list)) {
			return new ResultMsg("F", "没有获取到待生成数据");
		}
		// Each top-level row becomes one treeview li, and its own subtree is appended through
		// createSubMenu.
		int count = list.size();
		Map map = null;
		String nameStr= "";
		// The output opens with a page directive that declares UTF-8 content ahead of the list
		// markup.
		StringBuffer sb = new StringBuffer("<%@ page contentType=\"text/html;charset=UTF-8\" %>\n");
		sb.append("<ul class=\"sidebar-menu\">\n");
		for(int i=0;i<count;i++) {
			 map = (Map)list.get(i);
			 sb.append( "\n<li class=\"treeview\">\n<a href=\"javascript:void('0')\">\n");
			 // The title is concatenated into the markup exactly as stored.
			 sb.append("<i class=\"fa fa-user\"></i> <span>"+map.get("title")+"</span><i class=\"fa fa-angle-left pull-right\"></i>\n</a>\n");
			 //查询下属菜单
			 sb.append(createSubMenu(String.valueOf(map.get("moduleId"))));
			 sb.append("\n</li>");
			 // The folder name comes from the sysName of the first row that Validator does not
			 // treat as null. Later rows never change it.
			 if(Validator.isNull(nameStr)) {
				 nameStr= String.valueOf(map.get("sysName")); 
			 }
		}
		sb.append("\n</ul>");
		// With menu_path "/data/menu" and sysName "crm", the file lands at
		// /data/menu/common/crm/left-menu.ftl.
		FileOperate.getInstance().newCreateFolder(path+"common/"+nameStr+"/");
		FileOperate.getInstance().newCreateFile(path+"common/"+nameStr+"/left-menu.ftl", sb.toString());
		
		return new ResultMsg("T", "数据生成成功");
	}
	
	//查询下属菜单
	private String createSubMenu(String id) {
		// Recursive, depth-first: each node's children are queried and rendered in place. A node
		// without children returns an empty string, so leaves produce no empty ul.
		StringBuffer sb = new StringBuffer();
		
		Map<String, Object> paramVo =new HashMap<>();
		paramVo.put("modelTypes", "s_sysModule");
		paramVo.put("sysModule.fatherId", id);
		
		List list = (List)CreateTableSql.instance().init(paramVo);
		if(Validator.isEmpty(list)) {
			return "";
		}
		int count = list.size();
		Map map = null;
		sb.append("<ul class=\"treeview-menu\">\n");
		for(int i=0;i<count;i++) {
			map = (Map)list.get(i);
			// ifLast is compared case-insensitively against "T". A leaf gets a link only if it has
			// a pageUrl.
			if("T".equalsIgnoreCase(String.valueOf(map.get("ifLast")))) {
				//如果是最后一级
				String pageUrl =  String.valueOf(map.get("pageUrl"));
				if(Validator.isNull(pageUrl)) {
					sb.append("<li><i class=\"fa fa-circle-o\"></i>"+map.get("title")+"</a></li>\n");
				}else {
					//带上链接地址
					String liIdDef = pageUrl.substring(pageUrl.lastIndexOf("/")+1,pageUrl.length()-4);
					// The stored menuId replaces the derived id whenever StrUtil.doNull treats it
					// as present.
					liIdDef = StrUtil.doNull(String.valueOf(map.get("menuId")), liIdDef);
					String gotoUrl = pageUrl.substring(0,pageUrl.length()-4);
					// ${ctx} is plain text in this Java string and is left for the template engine
					// to resolve when the written file is rendered.
					sb.append("<li id=\""+liIdDef+"\"><a href=\"${ctx}/sendPage/"+gotoUrl+"\">");
					sb.append("<i class=\"fa fa-circle-o\"></i>"+map.get("title")+"</a></li>\n");
				}
			}else {
				//如果不是最后一级
				sb.append("<li><i class=\"fa fa-circle-o\"></i>"+map.get("title")+"</a></li>\n");
				//递归查询下属
				sb.append(createSubMenu(String.valueOf(map.get("moduleId"))));
			}
		}
		// The closing tag is appended only after a non-empty result, because the empty case
		// returned earlier.
		sb.append("</ul>");
		return sb.toString();
	}
	

	/**
	 * 生成 left-menu 页面
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="buildCateMenu",method="post")
	public ResultMsg buildCateLeftPage(HttpServletRequest request, HttpServletResponse response) {
		// Has two modes. With moduleId, the module record supplies cateNo and sysName. Without it,
		// the caller must give cateId or cateNo. Either way the visible children and grandchildren
		// are rendered into left-menu-<cateNo>.ftl.
		ResultMsg msg = new ResultMsg("F", "生成失败");
		// databaseType defaults to oracle here, unlike createDataBaseDoc, which defaults to mysql.
		String databaseType= StrUtil.doNull(request.getParameter("databaseType"), "oracle");
		try {
			//1、主系统模块   -》   获取二级模块
			String sysModelId = request.getParameter("moduleId");
			Map<String, Object> data = new HashMap<>();
			Map<String, Object> paramVo =new HashMap<>();
			List list = null;
			String cateNo = request.getParameter("cateNo");
			String sysName = Validator.getDefaultStr(request.getParameter("sysName"), "plateform");
			// moduleType defaults to "2" and is handed to the template unchanged. sysName defaults
			// to "plateform".
			String moduleType = Validator.getDefaultStr(request.getParameter("moduleType"), "2");
			//获取菜单排序规则
			String orderByVal = "";
            // Menus sort by num and then order_no as numbers. Only the Oracle form pushes null
            // order numbers to the end.
            if ("oracle".equalsIgnoreCase(databaseType)) {
            	orderByVal = "to_number(sysModule.num) asc,to_number(sysModule.order_no) asc nulls last ";
            } else if ("mysql".equalsIgnoreCase(databaseType)) {
            	orderByVal = "cast(sysModule.num as unsigned int) asc,cast(sysModule.order_no as unsigned int) asc";
            } 
			
			// The missing-moduleId branch works from request-supplied category values.
			if(StrUtil.isNull(sysModelId)) {
				//没有moduleId 传过来
				String cateId = request.getParameter("cateId");
				String cateName = request.getParameter("cateName");
				
				// At least one of cateId or cateNo is required, because cateNo can be derived from
				// cateId but not the other way round.
				if(Validator.isNull(cateId)&&Validator.isNull(cateNo)) {
					msg = new ResultMsg("F", "品种ID和品种编号不能为空！");
					return msg;
				}
				paramVo.put("modelTypes", "s_sysModule");
				// When only cateId is given, cateNo is read from the first row of the category
				// module's own record.
				if(Validator.isNull(cateNo)) {
					//未传品种编号时取品种模块本身的编号
					paramVo.put("sysModule.w_moduleId", cateId);
					cateNo = String.valueOf(((Map)((List)CreateTableSql.instance().init(paramVo)).get(0)).get("cateNo"));
					// The id filter is removed so the next query on the same map selects children
					// by father id, not the category itself.
					paramVo.remove("sysModule.w_moduleId");
				}
				data.put("cateName", cateName);
				data.put("cateNo", cateNo);
				data.put("sysName", sysName);
				// Only children marked ifShow "T" are listed, using the database-specific
				// ordering.
				paramVo.put("sysModule.w_fatherId", cateId);
				paramVo.put("sysModule.w_ifShow", "T");
				paramVo.put("orderBy", orderByVal);
				list = (List)CreateTableSql.instance().init(paramVo);
				data.put("sysModuleList", list);
				
			}else {
				// The moduleId branch trusts the stored record over the request: its cateNo and
				// sysName replace the request values.
				paramVo.put("modelTypes", "s_sysModule");
				paramVo.put("sysModule.w_moduleId", sysModelId);
				List parentlist = (List)CreateTableSql.instance().init(paramVo);
				Map map = (Map)parentlist.get(0);
				cateNo = String.valueOf(map.get("cateNo"));
				sysName = String.valueOf(map.get("sysName"));
				
				paramVo.remove("sysModule.w_moduleId");
				// The father filter reuses the record's own moduleId, which links the listed
				// children to that module.
				paramVo.put("sysModule.w_fatherId", map.get("moduleId"));
				paramVo.put("sysModule.w_ifShow", "T");
				paramVo.put("orderBy", orderByVal);
				list = (List)CreateTableSql.instance().init(paramVo);
				data.put("sysModuleList", list);
				data.put("cateNo", cateNo);
				data.put("sysName", sysName);
			}
			data.put("moduleType", moduleType);
			//有二级模块   ->    生成子模块
			int count = list.size();
			Map map = null;
			Map<String, Object> subMapData = new HashMap<>();
			if(count>0) {
				for(int i=0;i<count;i++) {
					map  = (Map) list.get(i);
					String moduleId = String.valueOf(map.get("moduleId"));
					Map<String, Object> paramChildVo =new HashMap<>();
					paramChildVo.put("modelTypes", "s_sysModule");
					paramChildVo.put("sysModule.fatherId", moduleId);
					paramChildVo.put("sysModule.w_ifShow", "T");
					paramChildVo.put("orderBy", orderByVal);
					List listChil = (List)CreateTableSql.instance().init(paramChildVo);
					// Children are keyed "sub-" plus the parent id, so module 42's children sit
					// under "sub-42" in sysSubList.
					subMapData.put("sub-"+moduleId, listChil);
				}
			}
			data.put("sysSubList", subMapData);
			//开始生成页面
			String path=ConfigUtil.getInstance().getLocalByKey("config.properties","menu_path")+"/";
			
			String templateLeft = "plateform/project/admin-left-menu-cate.inc";
			// The template renders the menu from cateName, cateNo, sysName, moduleType,
			// sysModuleList and sysSubList.
			String leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			// The template emits "###" wherever the output file needs a literal "$", so "###{ctx}"
			// becomes "${ctx}" for later rendering.
			leftContent = leftContent.replace("###", "$");
			// The path check runs after rendering but before any folder or file is created. A null
			// name passes the check.
			if(!isSingleSegment(sysName) || !isSingleSegment(cateNo)) {
				return new ResultMsg("F", "系统名称或品种编号不能包含路径");
			}
			// With menu_path "/data/menu", sysName "crm" and cateNo "A01", the file is
			// /data/menu/common/crm/left-menu-A01.ftl.
			String leftJsp = path+"common/"+sysName+"/left-menu-"+cateNo+".ftl";
			
			FileOperate.getInstance().newCreateFolder(path+"common/"+sysName+"/");
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			msg = new ResultMsg("T", "页面生成完成");
		} catch (Exception e) {
			// Any exception, including an empty lookup hit by get(0), ends in the generic failure
			// result.
			e.printStackTrace();
			msg = new ResultMsg("F", "生成失败");
		}
		return msg;
	}
	

	
	/**
	 * 生成Web工程
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="createProject",method="post")
	public ResultMsg createProject(HttpServletRequest request, HttpServletResponse response) {
		// The files go under menu_path unless project_root_path is configured. In that case they
		// go into the resources folder of that system's server project.
		String path=PropertiesConfig.getLocalProperties("config.properties","menu_path")+"/";
		ResultMsg msg = new ResultMsg("F", "Web工程创建失败");
		/**
			sysEname  	- 系统名称
			sysCname	- 系统的显示名称
			sysColor	- 管理员中心系统皮肤
		 */
		String sysEname = request.getParameter("sysEname");
		String sysCname = request.getParameter("sysCname");
		String sysColor = request.getParameter("sysColor");
		// userCenterFlag defaults to "F", which skips the user-center pages below.
		String userCenterFlag = StrUtil.doNull(request.getParameter("userCenterFlag"), "F");
		String userCenterColor = StrUtil.doNull(request.getParameter("userCenterColor"), "");
		if(Validator.isNull(sysEname)) {
			return new ResultMsg("F", "请选择需要生成工程的系统");
		}
		// sysEname becomes a folder name in every path below, so it must be a single segment.
		if(!isSingleSegment(sysEname)) {
			return new ResultMsg("F", "系统名称不能包含路径");
		}
		
		
		String project_root_path = PropertiesConfig.getLocalProperties("config.properties","project_root_path");
		if(!StrUtil.isNull(project_root_path)) {
			// project_root_path is joined without a separator. "/work/" with "crm" gives
			// /work/crm-server/src/main/resources/META-INF/resources/.
			path = project_root_path + sysEname + "-server/src/main/resources/META-INF/resources/";
		}
		
		// project_version falls back to "3.2" and is passed to the templates as projectVersion.
		String projectVersion = StrUtil.doNull(PropertiesConfig.getLocalProperties("config.properties","project_version"), "3.2");
		
		log.info("-");
		log.info("文件创建根目录："+path);
		log.info("所使用模板的版本号："+projectVersion);
		
		String projectWeb = "project";
		String fileSuffix = ".ftl";
		
		log.info("web模板文件夹名："+projectWeb+",文件后缀："+fileSuffix);
		log.info("开始创建Web工程： "+sysEname+" -> "+sysCname);
		try {
			Map<String, Object> data = new HashMap<>();
			data.put("sysEname", sysEname);
			data.put("sysCname", sysCname);
			// Blank colours fall back to skin-blue for the admin side and skin-green-light for the
			// user center.
			data.put("sysColor", StrUtil.doNull(sysColor, "skin-blue"));
			data.put("userCenterFlag", userCenterFlag);
			data.put("userCenterColor", StrUtil.doNull(userCenterColor, "skin-green-light"));
			data.put("projectVersion", projectVersion);
			log.info("创建web工程参数："+JSONObject.fromObject(data));
			//开始生成页面
			String templateLeft = "plateform/"+projectWeb+"/common-base.inc";
			// Each output follows the same steps: render a template from plateform/project, make
			// sure the folder exists, then write the file with the .ftl suffix or a fixed name.
			String leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			String leftJsp = path+"common/"+sysEname+"/include/common-base"+fileSuffix;
			FileOperate.getInstance().newCreateFolder(path+"common/"+sysEname+"/include");
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			//创建基本Index页面
			templateLeft = "plateform/"+projectWeb+"/admin-index.inc";
			leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			leftJsp = path+"WEB-INF/pages/"+sysEname+"/admin/index"+fileSuffix;
			FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/admin");
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			
			//生成top页面
			templateLeft = "plateform/"+projectWeb+"/admin-top.inc";
			leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			leftJsp = path+"/common/"+sysEname+"/top"+fileSuffix;
			FileOperate.getInstance().newCreateFolder(path+"/common/"+sysEname);
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			//生成foot页面
			templateLeft = "plateform/"+projectWeb+"/admin-foot.inc";
			leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			leftJsp = path+"common/"+sysEname+"/foot"+fileSuffix;
			// foot, left and left-menu skip the folder call because the top step has already
			// created common/<sysEname>.
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			templateLeft = "plateform/"+projectWeb+"/admin-left.inc";
			leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			leftJsp = path+"common/"+sysEname+"/left"+fileSuffix;
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			templateLeft = "plateform/"+projectWeb+"/admin-left-menu.inc";
			leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			leftJsp = path+"common/"+sysEname+"/left-menu"+fileSuffix;
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			
			
			//生成mystyle.css
			templateLeft = "plateform/"+projectWeb+"/mystyle.inc";
			leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			leftJsp = path+"common/"+sysEname+"/base/utils/mystyle.css";
			// The CSS and the script helper share the base/utils folder, so only the first of the
			// two creates it.
			FileOperate.getInstance().newCreateFolder(path+"common/"+sysEname+"/base/utils");
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			
			//生成mytools.js
			templateLeft = "plateform/"+projectWeb+"/mytools.inc";
			leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			leftJsp = path+"common/"+sysEname+"/base/utils/mytools.js";
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			
			templateLeft = "plateform/"+projectWeb+"/admin-login.inc";
			leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
			// The login page is written at the root of the base path, not under the system folder.
			leftJsp = path+"login.html";
			FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			
			// The user-center pages are produced only when the flag is exactly "T". The comparison
			// is case-sensitive.
			if(StrUtil.isNotNull(userCenterFlag) && "T".equals(userCenterFlag)) {
				//生成top-user页面
				templateLeft = "plateform/"+projectWeb+"/user-top.inc";
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"common/"+sysEname+"/top-user"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
				//生成left-user页面
				templateLeft = "plateform/"+projectWeb+"/user-left.inc";
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"common/"+sysEname+"/left-user"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
				//生成foot-user页面
				templateLeft = "plateform/"+projectWeb+"/user-foot.inc";
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"common/"+sysEname+"/foot-user"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
				//生成index-user页面
				templateLeft = "plateform/"+projectWeb+"/user-index.inc";
				// The web/user folder is requested again before several later pages. Repeated
				// calls do not change which files end up there.
				FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/web/user");
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"WEB-INF/pages/"+sysEname+"/web/user/index"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
				//生成index-loading页面
				templateLeft = "plateform/"+projectWeb+"/user-loading.inc";
				FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/web/user");
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"WEB-INF/pages/"+sysEname+"/web/user/loading"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
				
				//生成项目页面pro
				FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/web/pro");
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"WEB-INF/pages/"+sysEname+"/web/pro/pro-view"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
				
				//生成全部登录页面
				templateLeft = "plateform/"+projectWeb+"/user-loginIndex.inc";
				FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/web/user");
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"WEB-INF/pages/"+sysEname+"/web/loginIndex"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
				
				//生成注册页面
				templateLeft = "plateform/"+projectWeb+"/user-reg-index.inc";
				// Registration pages get a web/reg folder of their own. loginIndex sits directly
				// under web.
				FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/web/reg");
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"WEB-INF/pages/"+sysEname+"/web/reg/reg-index"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
				
				//生成修改密码页面
				templateLeft = "plateform/"+projectWeb+"/user-my-user-edit-pass.inc";
				FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/web/user");
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"WEB-INF/pages/"+sysEname+"/web/user/my-user-edit-pass"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);

				//生成我的留言页面
				templateLeft = "plateform/"+projectWeb+"/user-my-message.inc";
				FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/web/user");
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"WEB-INF/pages/"+sysEname+"/web/user/my-message"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);

				//生成我的收藏页面
				templateLeft = "plateform/project/user-my-collection.inc";
				FileOperate.getInstance().newCreateFolder(path+"WEB-INF/pages/"+sysEname+"/web/user");
				leftContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateLeft);
				leftJsp = path+"WEB-INF/pages/"+sysEname+"/web/user/my-collection"+fileSuffix;
				FileOperate.getInstance().newCreateFile(leftJsp, leftContent);
			}
			
			log.info("-");
			// Success is reported only after every write above has run without throwing.
			msg = new ResultMsg("T", "Web工程["+sysEname+"]创建成功！");
		} catch (Exception e) {
			// On an exception the failure message stands, and any files already written stay on
			// disk.
			e.printStackTrace();
		}
		return msg;
	}
	
	
	
	/**
	 * 生成网站结构
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="createWebSite",method="post")
	public Object createWebSite(HttpServletRequest request, HttpServletResponse response) {
		// Returns a plain flag/msg map instead of a ResultMsg. It starts as a failure and is
		// switched to "T" only at the end.
		Map<String,Object> resultMap = new HashMap<String,Object>();
		resultMap.put("flag", "F");
		resultMap.put("msg", "生成失败");
		try {
			Map<String, Object> data = new HashMap<>();
			data.put("ctx", request.getContextPath());
			
			//sysName
			String sysName = Validator.getDefaultStr(request.getParameter("sysName"), "cms");
			
			//站点代码  siteCode、站点ID  siteId
			String siteCode = request.getParameter("siteCode");
			String siteId = request.getParameter("siteId");
			// Either the site code or the site id must be present. When both are given, both
			// filters apply to the site and channel queries.
			if(Validator.isNull(siteId) && Validator.isNull(siteCode)) {
				resultMap.put("msg","站点代号或者站点ID必须有一个不为空！");
				return resultMap;
			}
			
			//获取网站定义
			Map<String, Object> paramVoSite =new HashMap<>();
			paramVoSite.put("modelTypes", "s_tWebsite");
			// sysName selects the datasource for the site and channel lookups and defaults to
			// "cms".
			paramVoSite.put("datasource", sysName);
			if(Validator.isNotNull(siteCode)) {
				paramVoSite.put("tWebsite.w_siteCode", siteCode);
			}
			if(Validator.isNotNull(siteId)) {
				paramVoSite.put("tWebsite.w_siteId", siteId);
			}
			List webSiteList =(List) CreateTableSql.instance().init(paramVoSite);
			if(webSiteList==null || webSiteList.size()<1) {
				resultMap.put("msg","未找到对应站点！");
				return resultMap;
			}
			
			Map<String, Object> webSiteData = (Map<String, Object>)webSiteList.get(0);
			// Template names come from the site record, with defaults such as "/top.inc". These
			// defaults apply only when Validator.getDefaultStr treats the stored text as empty.
			String temp_top = Validator.getDefaultStr(String.valueOf(webSiteData.get("tempTop")), "/top.inc");
			String temp_common = Validator.getDefaultStr(String.valueOf(webSiteData.get("tempCom")), "/common.inc");
			String temp_index = Validator.getDefaultStr(String.valueOf(webSiteData.get("tempIndex")), "/index.inc");
			String temp_bottom = Validator.getDefaultStr(String.valueOf(webSiteData.get("tempBott")), "/bottom.inc");
			// A caller who sent only siteId gets siteCode from the site record, because the output
			// and template paths are built from it.
			siteCode = Validator.getDefaultStr(siteCode, String.valueOf(webSiteData.get("siteCode")));
			if(!isSingleSegment(siteCode)) {
				resultMap.put("msg","站点代号不能包含路径！");
				return resultMap;
			}
			
			data.put("site", webSiteData);
			
			//获取网站栏目
			Map<String, Object> paramVo =new HashMap<>();
			paramVo.put("modelTypes", "s_tChannel");
			paramVo.put("datasource", sysName);
			
			if(Validator.isNotNull(siteCode)) {
				paramVo.put("tChannel.w_siteCode", siteCode);
			}
			if(Validator.isNotNull(siteId)) {
				paramVo.put("tChannel.w_siteId", siteId);
			}
			// Only channels with status "1" are listed, ordered by channel_levels ascending.
			paramVo.put("tChannel.w_status", "1");
			paramVo.put("orderBy", "channel_levels asc");
			List channelList =(List) CreateTableSql.instance().init(paramVo);
			
			int count = channelList.size();
			data.put("channelList", channelList);
			List firstList = new ArrayList<>();
			List secList = new ArrayList<>();
			Map<String,Object> childListMap = new HashMap<String,Object>();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					Map map = (Map) channelList.get(i);
					String parentId=String.valueOf(map.get("parentId"));
					String isNavigation = String.valueOf(map.get("isNavigation"));
					// Top-level navigation channels (parentId "0", isNavigation "1") go to
					// firstList. Other navigation channels are grouped by parentId. Non-navigation
					// channels appear only in channelList.
					if(parentId.equals("0") && isNavigation.equals("1")) {
						firstList.add(map);
					}else {
						if("1".equals(isNavigation)) {
							// A new list is used unless this parent already has one, in which case
							// the existing list is extended. Channels A and B with parentId "5"
							// end up as childList {"5":[A,B]}.
							secList = new ArrayList<>();
							//二级数据
							if(childListMap.containsKey(parentId)) {
								secList =(List) childListMap.get(parentId);
							}
							secList.add(map);
							childListMap.put(parentId, secList);
						}
					}
				}
			}
			data.put("firstList", firstList);
			data.put("childList", childListMap);
			
			//生成页面
			String path = ConfigUtil.getInstance().getLocalByKey("config.properties","html_path")+"/";
			String htmlRoot = path+siteCode+"/html/";
			if(!FileOperate.getInstance().checkFolder(htmlRoot)) {
				FileOperate.getInstance().newCreateFolder(htmlRoot);
			}
			
			String dataRoot = path+siteCode+"/data/";
			if(!FileOperate.getInstance().checkFolder(dataRoot)) {
				FileOperate.getInstance().newCreateFolder(dataRoot);
			}
			
			
			String html_top = htmlRoot+"/top.html";
			// Template names resolve inside the site's own folder, as <siteCode>/template/<name>.
			// "web" is passed as the third argument of getTemplateStr.
			temp_top = siteCode + "/template/" + temp_top;
			String content_top = FreemarkerHelper.instance().getTemplateStr(data, temp_top,"web");
			// Each write result is only logged. The overall flag becomes "T" even if a write
			// returns false.
			boolean flag_top = FileOperate.getInstance().newCreateFile(html_top, content_top);
			log.info("使用模板["+temp_top+"]生成["+html_top+"] "+flag_top);
			
			String html_common = htmlRoot+"/common.js";
			temp_common = siteCode + "/template/" + temp_common;
			String content_common = FreemarkerHelper.instance().getTemplateStr(data, temp_common,"web");
			boolean flag_common = FileOperate.getInstance().newCreateFile(html_common, content_common);
			log.info("使用模板["+temp_common+"]生成["+html_common+"] "+flag_common);
			
			String html_bottom = htmlRoot+"/bottom.html";
			temp_bottom = siteCode + "/template/" + temp_bottom;
			String content_bottom = FreemarkerHelper.instance().getTemplateStr(data, temp_bottom,"web");
			boolean flag_bottom = FileOperate.getInstance().newCreateFile(html_bottom, content_bottom);
			log.info("使用模板["+temp_bottom+"]生成["+html_bottom+"] "+flag_bottom);
			
			String html_index = htmlRoot+"/index.html";
			temp_index = siteCode + "/template/" + temp_index;
			String content_index = FreemarkerHelper.instance().getTemplateStr(data, temp_index,"web");
			boolean flag_index = FileOperate.getInstance().newCreateFile(html_index, content_index);
			log.info("使用模板["+temp_index+"]生成["+html_index+"] "+flag_index);
			
			String html_index_preview = htmlRoot+"/index-preview.html";
			// The preview page re-renders the index template and appends a script that turns off
			// jQuery ajax caching and loads a preview fragment with a timestamp query, so the
			// browser fetches it again each time.
			String content_index_preview = FreemarkerHelper.instance().getTemplateStr(data, temp_index,"web");
			content_index_preview += "<div id=\"template-preview-box\"></div>\n<script>$.ajaxSetup ({cache: false});$(\"#template-preview-box\").load(\"/common/base/tools-index-preview.html?f=\"+new Date().getTime());</script>";
			boolean flag_index_preview = FileOperate.getInstance().newCreateFile(html_index_preview, content_index_preview);
			log.info("使用模板["+temp_index+"]生成["+html_index_preview+"] "+flag_index_preview);
			
			resultMap.put("flag", "T");
			resultMap.put("msg", "网站结构生成完成！");
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the exception text becomes the message, and the flag stays "F".
			resultMap.put("msg", e.getMessage());
		}
		return resultMap;
	}
	
	/**
	 * 生成站点栏目
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="createWebSiteChannel",method="post")
	public Object createWebSiteChannel(HttpServletRequest request, HttpServletResponse response) {
		// Uses the same site lookup and channel grouping as createWebSite, but regenerates only
		// top.html, so navigation changes can be published without rewriting the other pages.
		Map<String,Object> resultMap = new HashMap<String,Object>();
		resultMap.put("flag", "F");
		resultMap.put("msg", "生成失败");
		try {
			Map<String, Object> data = new HashMap<>();
			data.put("ctx", request.getContextPath());
			
			//sysName
			String sysName = Validator.getDefaultStr(request.getParameter("sysName"), "cms");
			
			//站点代码  siteCode、站点ID  siteId
			String siteCode = request.getParameter("siteCode");
			String siteId = request.getParameter("siteId");
			if(Validator.isNull(siteId) && Validator.isNull(siteCode)) {
				resultMap.put("msg","站点代号或者站点ID必须有一个不为空！");
				return resultMap;
			}
			
			//获取网站定义
			Map<String, Object> paramVoSite =new HashMap<>();
			paramVoSite.put("modelTypes", "s_tWebsite");
			paramVoSite.put("datasource", sysName);
			if(Validator.isNotNull(siteCode)) {
				paramVoSite.put("tWebsite.w_siteCode", siteCode);
			}
			if(Validator.isNotNull(siteId)) {
				paramVoSite.put("tWebsite.w_siteId", siteId);
			}
			List webSiteList =(List) CreateTableSql.instance().init(paramVoSite);
			if(webSiteList==null || webSiteList.size()<1) {
				resultMap.put("msg","未找到对应站点！");
				return resultMap;
			}
			
			Map<String, Object> webSiteData = (Map<String, Object>)webSiteList.get(0);
			String temp_top = Validator.getDefaultStr(String.valueOf(webSiteData.get("tempTop")), "/top.inc");
			// siteCode is taken from the site record when the request gave only siteId, and it is
			// checked before any path uses it.
			siteCode = Validator.getDefaultStr(siteCode, String.valueOf(webSiteData.get("siteCode")));
			if(!isSingleSegment(siteCode)) {
				resultMap.put("msg","站点代号不能包含路径！");
				return resultMap;
			}
			
			data.put("site", webSiteData);
			
			//获取网站栏目
			Map<String, Object> paramVo =new HashMap<>();
			paramVo.put("modelTypes", "s_tChannel");
			paramVo.put("datasource", sysName);
			
			if(Validator.isNotNull(siteCode)) {
				paramVo.put("tChannel.w_siteCode", siteCode);
			}
			if(Validator.isNotNull(siteId)) {
				paramVo.put("tChannel.w_siteId", siteId);
			}
			paramVo.put("tChannel.w_status", "1");
			paramVo.put("orderBy", "channel_levels asc");
			List channelList =(List) CreateTableSql.instance().init(paramVo);
			
			int count = channelList.size();
			data.put("channelList", channelList);
			List firstList = new ArrayList<>();
			List secList = new ArrayList<>();
			Map<String,Object> childListMap = new HashMap<String,Object>();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					Map map = (Map) channelList.get(i);
					String parentId=String.valueOf(map.get("parentId"));
					String isNavigation = String.valueOf(map.get("isNavigation"));
					// firstList and childList are grouped exactly as in createWebSite, because the
					// top template reads the same keys.
					if(parentId.equals("0") && isNavigation.equals("1")) {
						firstList.add(map);
					}else {
						if("1".equals(isNavigation)) {
							secList = new ArrayList<>();
							//二级数据
							if(childListMap.containsKey(parentId)) {
								secList =(List) childListMap.get(parentId);
							}
							secList.add(map);
							childListMap.put(parentId, secList);
						}
					}
				}
			}
			data.put("firstList", firstList);
			data.put("childList", childListMap);
			
			//生成页面
			String path = ConfigUtil.getInstance().getLocalByKey("config.properties","html_path")+"/";
			// Unlike createWebSite, only the html folder is ensured here. No data folder is
			// needed.
			String htmlRoot = path+siteCode+"/html/";
			if(!FileOperate.getInstance().checkFolder(htmlRoot)) {
				FileOperate.getInstance().newCreateFolder(htmlRoot);
			}
			
			String html_top = htmlRoot+"/top.html";
			temp_top = siteCode + "/template/" + temp_top;
			String content_top = FreemarkerHelper.instance().getTemplateStr(data, temp_top,"web");
			boolean flag_top = FileOperate.getInstance().newCreateFile(html_top, content_top);
			log.info("使用模板["+temp_top+"]生成["+html_top+"] "+flag_top);
			
			resultMap.put("flag", "T");
			resultMap.put("msg", "网站栏目生成完成！");
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("msg", e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 生成站点栏目下级页面
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="createWebChannel",method="post")
	public ResultMsg createWebChannel(HttpServletRequest request, HttpServletResponse response) {
		// Publishes one channel: it gathers the channel, its siblings, its ancestor chain, its
		// children and its site into one data map. It renders the channel's list template to the
		// channel's redirectUrl and writes the same data as a JSON file.
		ResultMsg msg = new ResultMsg("F", "生成失败");
		try {
			Map<String, Object> data = new HashMap<>();
			data.put("ctx", request.getContextPath());
			
			//站点栏目ID
			String channelId = request.getParameter("channelId");
			
			// channelId is the only required parameter. The site comes from the channel record
			// itself.
			if(Validator.isNull(channelId)) {
				return new ResultMsg("F", "栏目标识不能为空！");
			}
			//获取网站栏目定义
			Map<String, Object> paramVo =new HashMap<>();
			paramVo.put("modelTypes", "s_tChannel");
			paramVo.put("tChannel.w_channelId", channelId);
			//sysName
			String sysName = Validator.getDefaultStr(request.getParameter("sysName"), "cms");
			paramVo.put("datasource", sysName);
			
			List channelList =(List) CreateTableSql.instance().init(paramVo);
			if(channelList==null || channelList.size()<1) {
				return new ResultMsg("F", "未找的栏目数据！");
			}
			
			Map<String, Object> channelData = (Map<String, Object>)channelList.get(0);
			data.put("channel", channelData);
			
			// String.valueOf turns a missing field into the text "null". The checks below compare
			// against "0", so a missing parentId counts as having a parent.
			String siteId = String.valueOf(channelData.get("siteId"));
			String siteCode = String.valueOf(channelData.get("siteCode"));
			String channelCode = String.valueOf(channelData.get("codeName"));	
			String tempList = String.valueOf(channelData.get("tempList"));
			String parentId = String.valueOf(channelData.get("parentId"));
			String redirectUrl = String.valueOf(channelData.get("redirectUrl"));
			
			
			//如果有 父栏目 则查询 兄弟栏目
			if(!"0".equals(parentId)) {
				Map<String, Object> brotherChannelVo =new HashMap<>();
				brotherChannelVo.put("modelTypes", "s_tChannel");
				brotherChannelVo.put("tChannel.w_parentId", parentId); 
				brotherChannelVo.put("tChannel.w_status", "1");
				brotherChannelVo.put("orderBy", "channel_levels");
				brotherChannelVo.put("datasource", sysName);
				List brotherChannelList =(List) CreateTableSql.instance().init(brotherChannelVo);
				if(brotherChannelList==null || brotherChannelList.size()<1) {
					log.info("未找该栏目的兄弟栏目数据！");
				}
				// An empty or null sibling list is logged and still stored, so templates must cope
				// with it.
				data.put("brotherChannelList", brotherChannelList);
				//查询父栏目信息
				getFatherChannelData(data, parentId,sysName);
			}
			
			//查询 子栏目
			Map<String, Object> childChannelVo =new HashMap<>();
			childChannelVo.put("modelTypes", "s_tChannel");
			// Child channels are matched by parentId only. Unlike the sibling query, they are not
			// filtered by status or ordered.
			childChannelVo.put("tChannel.w_parentId", channelId); 
			childChannelVo.put("datasource", sysName);
			List childChannelList =(List) CreateTableSql.instance().init(childChannelVo);
			if(childChannelList==null || childChannelList.size()<1) {
				log.info("未找该栏目的子栏目数据！");
			}
			data.put("childChannelList", childChannelList);
			
			
			Map<String, Object> paramVoSite =new HashMap<>();
			paramVoSite.put("modelTypes", "s_tWebsite");
			paramVoSite.put("tWebsite.w_siteId", siteId);
			paramVoSite.put("datasource", sysName);
			// The site is looked up by the channel's siteId. A missing site stops the request
			// before any file is written.
			List webSiteList =(List) CreateTableSql.instance().init(paramVoSite);
			if(webSiteList==null || webSiteList.size()<1) {
				return new ResultMsg("F", "未找到对应站点");
			}
			
			Map<String, Object> webSiteData = (Map<String, Object>)webSiteList.get(0);
			data.put("site", webSiteData);
			
			log.info("栏目相关数据："+JSONObject.fromObject(data));
			
			
			//生成页面
			String path = ConfigUtil.getInstance().getLocalByKey("config.properties","html_path")+"/";
			// With html_path "/www", siteCode "main" and redirectUrl "/news/list.html", the target
			// is /www/main/news/list.html. Cutting at the last slash gives the folder
			// /www/main/news.
			String channelRoot = path+siteCode+redirectUrl;
			channelRoot = channelRoot.substring(0, channelRoot.lastIndexOf("/"));
			if(!FileOperate.getInstance().checkFolder(channelRoot)) {
				FileOperate.getInstance().newCreateFolder(channelRoot);
				boolean created = FileOperate.getInstance().newCreateFolder(channelRoot);
				log.info("------ folder creation completed:"+channelRoot+" return "+created);
			}

			String html = path+siteCode+redirectUrl;
			
			// tempList is the channel's own list template, resolved inside the site's template
			// folder.
			String temp = siteCode + "/template/" + tempList;
			String content_top = FreemarkerHelper.instance().getTemplateStr(data, temp,"web");
			boolean flag = FileOperate.getInstance().newCreateFile(html, content_top);
			log.info("使用模板["+temp+"]生成["+html+"] "+flag);
			
			
			String filePath = ConfigUtil.getInstance().getLocalByKey("config.properties","html_path")+"/";
			String defStr =filePath+siteCode+"/data/";
			//生成该栏目下的数据
			FileOperateUtil.newCreateFolder(defStr);
			// Data for channel code "news" goes to
			// <html_path>/<siteCode>/data/channel_index_news.json, written as UTF-8 through
			// FileOperateUtil.
			String fileName=defStr+"channel_index_"+channelCode+".json";
			
			// The serialized map includes channel, brotherChannelList, fatherChannel,
			// childChannelList, site and ctx.
			boolean returnFlag = FileOperateUtil.newCreateFile(fileName, JSONObject.fromObject(data).toString(),"UTF-8");
			log.info("栏目相关数据文件生成："+fileName+"   |   "+returnFlag);
			
			msg = new ResultMsg("T", "栏目发布完成");
		} catch (Exception e) {
			e.printStackTrace();
			msg = new ResultMsg("F", "栏目发布失败");
		}
		return msg;
	}
	
	/**
	 * 递归查询父栏目信息
	 * 
	 */
	private Map<String, Object> getFatherChannelData(Map<String, Object> dataRes,String parentId,String sysName){
		// Walks up the parent chain recursively, nesting each ancestor inside its child under
		// "fatherChannel". For channel 9 with parent 5 and grandparent 2 (whose parent is "0"),
		// data.fatherChannel is record 5, and it holds fatherChannel record 2.
		Map<String, Object> fatherChannelVo =new HashMap<>();
		Map<String, Object> fatherObj = new HashMap<>();
		fatherChannelVo.put("modelTypes", "s_tChannel");
		fatherChannelVo.put("tChannel.w_channelId", parentId);
		fatherChannelVo.put("datasource", sysName);
		List fatherChannelList =(List) CreateTableSql.instance().init(fatherChannelVo);
		if(fatherChannelList!=null && fatherChannelList.size()>0) {
			DataMap obj = (DataMap)fatherChannelList.get(0);
			// The record is copied into a new map, so adding the nested fatherChannel key leaves
			// the queried row untouched.
			fatherObj.putAll(obj);
			if(fatherObj!=null && fatherObj.size()>0) {
				String father_parentId = String.valueOf( fatherObj.get("parentId"));
				
				if(!"0".equals(father_parentId)) {
					//继续寻找父栏目
					getFatherChannelData(fatherObj, father_parentId, sysName);
				}
			}
		}
		// If the lookup finds nothing, an empty map is stored, so templates see fatherChannel
		// present but without fields.
		dataRes.put("fatherChannel", fatherObj);
		return dataRes;
	}
	
	/**
	 * 生成Server工程
	 * 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value="createServerProject",method="post")
	public ResultMsg createServerProject(HttpServletRequest request, HttpServletResponse response) {
		// Builds a server project skeleton from templates, zips it, and either returns a download
		// URL or reports where it was created, depending on downFlag.
		ResultMsg msg = new ResultMsg("F", "Server工程创建失败");
		/**
			sysEname  	- 系统名称
			serverIp	- 服务ip
			serverPort	- 服务端口
			socketPort	- socket端口
			ajpPort		- ajp 端口
		 */
		String sysEname = request.getParameter("sysEname");
		if(Validator.isNull(sysEname)) {
			return new ResultMsg("F", "请选择需要生成工程的系统");
		}
		if(!isSingleSegment(sysEname)) {
			return new ResultMsg("F", "系统名称不能包含路径");
		}
		// downFlag defaults to "T", so the project is built in the upload area and offered for
		// download unless the caller opts out.
		String downFlag = StrUtil.doNull(request.getParameter("downFlag"), "T");
		
		boolean isDown = "T".equals(downFlag);
		//自定义项目根目录
		String project_root_path = PropertiesConfig.getLocalProperties("config.properties","project_root_path");
		String fileUploadDirectory = "";
		String fileDownloadUrl = "";
		String path = "";
		String downRoot = "";
		// In download mode the project goes under UPLOAD_DIRECTORY/project/, and the URL is built
		// from DOWNLOAD_URL/project/ with the same file name.
		if(isDown) {
			//基于上传下载目录
			fileUploadDirectory = PropertiesConfig.getLocalProperties("config.properties","UPLOAD_DIRECTORY");
			fileDownloadUrl = PropertiesConfig.getLocalProperties("config.properties","DOWNLOAD_URL");
			path = fileUploadDirectory+"/project/";
			downRoot = fileDownloadUrl+"/project/";
		}else {
			// Without a configured root, the root is the process working directory plus sysEname.
			// If resolving it throws, the root stays null.
			if(StrUtil.isNull(project_root_path)) {
				//默认在当前项目下建立工程文件夹
		        File directory = new File(""); 
		        try {
					project_root_path = directory.getCanonicalPath()+"/"+ sysEname +"/";
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
			path=project_root_path;
		}
		
		String prefixStr = PropertiesConfig.getLocalProperties("config.properties","project_version");
		// The template folder carries the configured version as a suffix, so version "3.2" reads
		// from plateform/project-server-3.2. No version means plain plateform/project-server.
		String temFilePrefix = "plateform/project-server"+(StrUtil.isNull(prefixStr)?"":"-"+prefixStr);
		
		String rootPath = StrUtil.doNull(request.getParameter("rootPath"), path);
		String serverIp = StrUtil.doNull(request.getParameter("serverIp"), "127.0.0.1");
		String serverPort = StrUtil.doNull(request.getParameter("serverPort"), "8080");
		String socketPort = StrUtil.doNull(request.getParameter("socketPort"), "8003");
		// The AJP port is derived from the socket port unless given. The default socket port
		// "8003" yields "8019".
		String ajpPort = StrUtil.doNull(request.getParameter("ajpPort"), getDefaultAjpPort(socketPort));
		String serverName = sysEname + "-server";
		// With path "/up/project/" and sysEname "crm", everything is written under
		// /up/project/crm-server.
		String serverRootPath=path+serverName;
		log.info("-");
		log.info("项目工程存放根目录："+rootPath);
		log.info("开始创建Server工程： "+sysEname+" -> "+serverRootPath);
		try {
			//首字母大写，生成类名使用
			String classNamePrefix = sysEname.substring(0, 1).toUpperCase()+sysEname.substring(1);
			Map<String, Object> data = new HashMap<>();
			String iusJarVersion = getIusJarVersion();
			data.put("iusJarVersion", iusJarVersion);
			data.put("sysEname", sysEname);
			data.put("serverIp", serverIp);
			data.put("serverPort", serverPort);
			data.put("socketPort", socketPort);
			data.put("ajpPort", ajpPort);
			data.put("rootPath", project_root_path);
			data.put("classNamePrefix", classNamePrefix);
			//获取SpringCloud 微服务配置
			data.putAll(getDefaultMinServiceConfig());
			log.info("各个参数值："+JSONObject.fromObject(data));
			FileOperate.getInstance().newCreateFolder(serverRootPath);
			//生成maven配置文件  pom.xml
			String fileRootPath = "";
			// Template paths mirror the output layout under temFilePrefix, and the .ftl name maps
			// to the real file type: pom.ftl becomes pom.xml, application.ftl becomes
			// application.properties.
			String templateFile = temFilePrefix+"/pom.ftl";
			String fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			String filePath = serverRootPath+"/pom.xml";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			//继续生成资源配置文件
			fileRootPath = "/src/main/resources";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			
			templateFile = temFilePrefix+fileRootPath+"/application.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/application.properties";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			templateFile = temFilePrefix+fileRootPath+"/cache-conf.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/cache-conf.properties";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			templateFile = temFilePrefix+fileRootPath+"/logback-spring.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/logback-spring.xml";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			templateFile = temFilePrefix+fileRootPath+"/spring-context.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/spring-context.xml";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			templateFile = temFilePrefix+fileRootPath+"/log4j.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/log4j.properties";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			fileRootPath = "/src/main/resources/config";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			
			templateFile = temFilePrefix+fileRootPath+"/readme.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/readme.txt";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			templateFile = temFilePrefix+fileRootPath+"/config.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/config.properties";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			templateFile = temFilePrefix+fileRootPath+"/keyword.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/keyword.properties";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			
			fileRootPath = "/src/main/resources/redis";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			templateFile = temFilePrefix+fileRootPath+"/redis-config.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/redis-config.properties";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			fileRootPath = "/src/main/resources/spring";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			templateFile = temFilePrefix+fileRootPath+"/applicationContext-sys.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			// The Spring context file is named after the system, for example
			// applicationContext-crm.xml, while its template keeps the generic name.
			filePath = serverRootPath+fileRootPath+"/applicationContext-"+sysEname+".xml";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			templateFile = temFilePrefix+fileRootPath+"/datasource-config.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/datasource-config.xml";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			// Java sources go into a package folder named after the system. Their templates come
			// from the fixed com/sysname tree.
			fileRootPath = "/src/main/java/com/"+sysEname+"/controller";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			//生成测试类
			templateFile = temFilePrefix+"/src/main/java/com/sysname/controller/TransAction.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/TransAction.java";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			//生成页面入口类
			templateFile = temFilePrefix+"/src/main/java/com/sysname/controller/IndexAction.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/IndexAction.java";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			//生成对外接口类
			templateFile = temFilePrefix+"/src/main/java/com/sysname/controller/ApiAction.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/ApiAction.java";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);

			fileRootPath = "/src/main/java/com/"+sysEname+"/plugins";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			//生成测试类插件
			templateFile = temFilePrefix+"/src/main/java/com/sysname/plugins/TestPluginImpl.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/TestPluginImpl.java";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			fileRootPath = "/src/main/java/com";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			templateFile = temFilePrefix+fileRootPath+"/sysServerApplication.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			//生成主入口文件
			filePath = serverRootPath+fileRootPath+"/"+classNamePrefix+"ServerApplication.java";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			// The filter and web-server classes always go into the fixed com/norvevo/tomcat
			// package, whatever the system name.
			fileRootPath = "/src/main/java/com/norvevo/tomcat";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			//生成 filter 文件
			templateFile = temFilePrefix+fileRootPath+"/FilterConfiguration.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/FilterConfiguration.java";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			
			//生成web 容器配置文件 
			if(StrUtil.isNull(prefixStr)) {
				templateFile = temFilePrefix+fileRootPath+"/WebServerConfiguration.ftl";
				fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
				filePath = serverRootPath+fileRootPath+"/WebServerConfiguration.java";
				FileOperate.getInstance().newCreateFile(filePath, fileContent);
			}
			
			//生成启动脚本
			fileRootPath = "/src/main/bin";
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			
			templateFile = temFilePrefix+fileRootPath+"/start-bat.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/start.bat";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			FileOperate.getInstance().newCreateFolder(serverRootPath+fileRootPath);
			
			templateFile = temFilePrefix+fileRootPath+"/start-sh.ftl";
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			filePath = serverRootPath+fileRootPath+"/start.sh";
			FileOperate.getInstance().newCreateFile(filePath, fileContent);
			log.info("工程["+serverName+"]创建成功，开始压缩文件...");
			//文件生成成功，对文件夹进行压缩
			String fileNameNew = serverRootPath+".zip";
			// The whole project folder is zipped next to itself as <serverRootPath>.zip. The
			// returned map's fileNameNew replaces the local name for logging.
			Map<String,String> resultMap = FileZipUtil.fileToZip(serverRootPath, fileNameNew);
			log.info("对文件压缩的结果："+resultMap);
			fileNameNew = resultMap.get("fileNameNew");
			log.info("压缩文件存放位置："+fileNameNew);
			//返回文件是否下载的地址
			if(isDown) {
				// The download URL reuses serverName, so "crm" gives
				// <DOWNLOAD_URL>/project/crm-server.zip as the success message.
				String downLoadPath = downRoot+serverName+".zip";
				log.info("压缩文件下载地址："+downLoadPath);
				msg = new ResultMsg("T", downLoadPath);
			}else {
				msg = new ResultMsg("T", "工程["+serverName+"]创建成功");
			}
		} catch (Exception e) {
			// Any exception leaves the failure message in place. Files already written, and
			// possibly the zip, remain on disk.
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 根据库标识生成数据库设计说明文档
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "createDataBaseDoc", method = "post")
	public ResultMsg createDataBaseDoc(HttpServletRequest request, HttpServletResponse response) {
		// Produces a Word-compatible .doc and a matching HTML design document for one system's
		// tables. Each is rendered from a template and placed under a per-system, per-day
		// attachment folder whose download URLs are returned as JSON.
		log.info("生成数据库设计文档开始.......................");
		//生成类型  普通数据库、大数据
		String databaseType = StrUtil.doNull(request.getParameter("databaseType"), "mysql");
		//系统名称
		String sysEname = request.getParameter("sysEname");
		log.info("请求参数：databaseType="+databaseType+",sysEname="+sysEname);

		String localFileName = "config.properties";
		String fileUploadDirectory = ConfigUtil.getInstance().getLocalByKey(localFileName, "UPLOAD_DIRECTORY");
		String fileDownloadUrl = ConfigUtil.getInstance().getLocalByKey(localFileName, "DOWNLOAD_URL");
		String nowDateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());

		// Output sits under UPLOAD_DIRECTORY/atta/<sysEname>/<eight-digit day stamp>, so runs on
		// different days keep separate copies.
		String createFileRoot =fileUploadDirectory +"/atta/"+sysEname+"/"+nowDateStr;

		ResultMsg msg = new ResultMsg("F", "生成失败");
		JSONObject msgJson = new JSONObject();
		try {
			Map<String, Object> data = new HashMap<>();
			data.put("ctx", request.getContextPath());
			data.put("databaseType", databaseType);
			if (Validator.isNull(sysEname)) {
				return new ResultMsg("F", "系统标识不能为空");
			}
			if (!isSingleSegment(sysEname)) {
				return new ResultMsg("F", "系统标识不能包含路径");
			}
			log.info("正在查询系统："+sysEname);
			//获取数据表单
			Map<String, Object> sysVo = new HashMap<>();
			sysVo.put("modelTypes", "s_uctSys");
			sysVo.put("uctSys.w_sysEname", sysEname);
			sysVo.put("datasource", "plateform");
			List<DataMap> sysList = (List<DataMap>) CreateTableSql.instance().init(sysVo);
			if (sysList == null || sysList.size() < 1) {
				return new ResultMsg("F", "系统标识[" + sysEname + "]不在存在！");
			}
			// The system's Chinese name from the first matching row becomes part of both output
			// file names.
			DataMap sysObj = sysList.get(0); //默认取第一条
			String sysCname = String.valueOf(sysObj.get("sysCname"));
			log.info("系统对应名称："+sysCname);
			data.put("sysObj", sysObj);
			// Two formatted creation dates, month-level and day-level, are passed to the
			// templates.
			data.put("createMonth", new SimpleDateFormat("yyyy年MM月").format(new Date()));
			data.put("createDay", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

			//获取数据表
			Map<String, Object> paramVo = new HashMap<>();
			if("big".equals(databaseType)) {
				paramVo.put("modelTypes", "s_sysSortInfoBig");
				paramVo.put("sysSortInfoBig.w_sysName", sysEname);
				paramVo.put("orderBy", "sysSortInfoBig.info_table_name asc");
			}else {
				paramVo.put("modelTypes", "s_sortInfo");
				paramVo.put("sortInfo.w_sysName", sysEname);
				paramVo.put("orderBy", "sortInfo.info_table_name asc");
			}
			paramVo.put("datasource", "plateform");
			List<DataMap> sortInfoList = (List<DataMap>) CreateTableSql.instance().init(paramVo);
			if (sortInfoList == null || sortInfoList.size() < 1) {
				return new ResultMsg("F", "未找的表数据！");
			}
			log.info("查询出数据表 ->  [" + sortInfoList.size() + "]条记录！");
			data.put("tableList", sortInfoList);
			//通过表名  -> 获取  品种ID
			String sortIdStr = "";
			Map<String, DataMap> sortMap = new HashMap<>();
			for (DataMap sortInfoObj:sortInfoList){
				String sortId = String.valueOf(sortInfoObj.get("sortId"));
				sortIdStr += (sortId + ",");

				sortMap.put(sortId, sortInfoObj);
			}
			// The list holds at least one row at this point, so the string ends with a comma for
			// this line to remove.
			sortIdStr = sortIdStr.substring(0, sortIdStr.length()-1);
			Map<String, Object> pubMetadataVo = new HashMap<>();
			if("big".equals(databaseType)) {
				pubMetadataVo.put("modelTypes", "s_sysMetadataBig");
				pubMetadataVo.put("sysMetadataBig.wi_sortId", sortIdStr);
				// The big-data fields sort by data_restrict using a MySQL-style cast, whichever
				// database serves the plateform datasource.
				pubMetadataVo.put("orderBy", "cast(sysMetadataBig.data_restrict as unsigned int) asc ");
			}else {
				pubMetadataVo.put("modelTypes", "s_metadata");
				pubMetadataVo.put("metadata.wi_sortId", sortIdStr);
				String orderByVal = "";
				if ("oracle".equalsIgnoreCase(databaseType)) {
					orderByVal = "to_number(metadata.reserved1) asc";
				} else if ("mysql".equalsIgnoreCase(databaseType)) {
					orderByVal = "cast(metadata.reserved1 as unsigned int) asc ";
				}
				pubMetadataVo.put("orderBy", orderByVal);
			}
			pubMetadataVo.put("datasource", "plateform");
			List<DataMap> pubMetadataList = (List<DataMap>) CreateTableSql.instance().init(pubMetadataVo);
			log.info("查询出字段数 ->  [" + pubMetadataList.size() + "]条记录！");
			//根据品种进行分类
			Map<String, List<DataMap>> fieldListMap = new HashMap<>();
			List<DataMap> fieldList;
			for (DataMap pubMetadataObj: pubMetadataList){
				String sortId = String.valueOf(pubMetadataObj.get("sortId"));
				fieldList = new ArrayList<>();
				if(fieldListMap.containsKey(sortId)) {
					fieldList = fieldListMap.get(sortId);
				}
				fieldList.add(pubMetadataObj);
				fieldListMap.put(sortId, fieldList);
			}
			log.info("字段分类整理 ->  根据表整理完成");
			data.put("fieldListMap", fieldListMap);

			// A table with no fields gives fewer groups than tables. The mismatch is only logged,
			// and the document is still generated.
			if (fieldListMap.size()!= sortInfoList.size()){
				log.error("["+sysEname+"]下按字段分组整理后的表个数["+fieldListMap.size()+"]不等于["+sortInfoList.size()+"]，请检查不对应的关系！");
			}

			// Both lookup maps depend on databaseType, so the template can turn stored type and
			// constraint codes into names.
			data.put("fieldTypeMap", getFieldTypeMap(databaseType));
			data.put("fieldConstraintMap", getFieldConstraintMap(databaseType));

			//准备生成数据库文档

			if(!FileOperate.getInstance().checkFolder(createFileRoot)) {
				//创建生成的直接目录
				boolean created = FileOperate.getInstance().newCreateFolder(createFileRoot);
				log.info("文件目录创建完成："+createFileRoot+" return "+created);
			}
			// The .doc body comes from an XML template. Big-data runs add "-大数据" to the name, so
			// both kinds of document can share one folder.
			String fileName = sysCname + "-数据库设计说明书"+("big".equals(databaseType)?"-大数据":"")+".doc";
			String createFilePath = createFileRoot + "/"+fileName;
			//返回可下载的文件路径
			String downloadFilePath = fileDownloadUrl +"/atta/" +sysEname+"/"+nowDateStr + "/"+fileName;
			log.info("文件生成名称 ->  "+fileName);
			log.info("文件生成地址 ->  "+createFilePath);
			String templateFile = "plateform/file/file-database.xml";
			String fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			boolean flag = FileOperate.getInstance().newCreateFile(createFilePath, fileContent);
			log.info("文件使用模板 ->  [" + templateFile + "]生成[" + fileName + "] " + flag);
			log.info("文件下载地址 ->  "+downloadFilePath);
			msgJson.put("fileNameDoc",fileName);
			msgJson.put("downloadDoc",downloadFilePath);

			//准备生成与Doc 文件对应的 HTML 文件
			String fileNameHtml = sysCname+"-数据库设计说明书.html";
			templateFile = "plateform/file/file-database.html";
			createFilePath = createFileRoot + "/"+fileNameHtml;
			//返回可下载的文件路径
			downloadFilePath = fileDownloadUrl +"/atta/" +sysEname+"/"+nowDateStr + "/"+fileNameHtml;
			fileContent = FreemarkerHelper.instance().getTemplateResourcesStr(data, templateFile);
			flag = FileOperate.getInstance().newCreateFile(createFilePath, fileContent);
			log.info("文件使用模板 ->  [" + templateFile + "]生成[" + fileNameHtml + "] " + flag);
			msgJson.put("downloadHtml",downloadFilePath);
			msgJson.put("fileNameHtml",fileNameHtml);

			// The success message is a JSON string with fileNameDoc, downloadDoc, fileNameHtml and
			// downloadHtml.
			msg = new ResultMsg("T", msgJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
			msg =  new ResultMsg("F", "生成数据库文档失败！");
		}
		return msg;
	}

	/**
	 * js生成数据字典列表
	 *
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="createDictCateList",method="post")
	public ResultMsg createDictCateList(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Writes one system's dictionary categories as a JSON object with total and rows into
		// common/<sysEname>/dict-cate-list-<sysEname>.js under js_path or the application root.
		ResultMsg msg = new ResultMsg("F", "生成失败");
		//接受请求的参数
		Map<String, String> paramMap = getParameterMap(request);
		String sysEname = paramMap.get("sysEname");
		if (Validator.isNull(sysEname)) {
			return new ResultMsg("F", "系统标识不能为空");
		}
		if (!isSingleSegment(sysEname)) {
			return new ResultMsg("F", "系统标识不能包含路径");
		}
		//数据字典列表文件根地址（js文件）
		String fileDirectory = ConfigUtil.getInstance().getLocalByKey("config.properties", "js_path");
		Map<String, Object> dictCateMap = new HashMap<>();
		dictCateMap.put("modelTypes", "s_sysDataCate");
		dictCateMap.put("datasource", "plateform");
		dictCateMap.put("sysDataCate.w_sysEname", sysEname);
		log.info("系统【"+sysEname+"】数据字典列表查询->"+dictCateMap);

		List<DataMap> list = (List<DataMap>) CreateTableSql.instance().init(dictCateMap);
		ConfigUtil.getInstance().interfacePass();

		Map<String, Object> data = new HashMap<>();
		// A null lookup is a failure. An empty list still writes a file with total 0 and empty
		// rows.
		if (null == list) {
			log.info("dictCateList 获取失败！！！");
			msg = new ResultMsg("F", "生成失败！");
		} else {
			data.put("total", list.size());
			JSONArray jsonArray = new JSONArray();
			if(list.size()>0) {
				for (Object obj : list) {
					DataMap dataCate = (DataMap) obj;
					Map<String, String> item = new HashMap<>();
					item.put("cateId",String.valueOf(dataCate.get("cateId")));
					item.put("cateEname",String.valueOf(dataCate.get("cateEname")));
					item.put("cateCname",String.valueOf(dataCate.get("cateCname")));
					// Remark and viewType pass through StrUtil.doNull with an empty-string
					// fallback. Note that String.valueOf has already turned a missing value into
					// "null".
					item.put("cateRemark",StrUtil.doNull(String.valueOf(dataCate.get("cateRemark")), ""));
					item.put("viewType",StrUtil.doNull(String.valueOf(dataCate.get("viewType")), ""));
					jsonArray.add(item);
				}
			}
			data.put("rows", jsonArray);
			String fileName = "dict-cate-list-"+sysEname+".js";
			log.info("系统【" + sysEname + "】数据字典列表生成js文件 start ->" + fileName);
			//工程路径
			String classFilePath = ToolsUtil.getClassLoaderPath().replaceAll("/WEB-INF/classes/", "");
			String filePath = StrUtil.doNull(fileDirectory, classFilePath);
			// A trailing slash is added only if missing, so both configured forms yield the same
			// folder.
			filePath += (filePath.endsWith("/") ? "" : "/");
			filePath += ("common/"+sysEname+"/");
			FileOperate.getInstance().newCreateFolder(filePath);
			String enstr = JSONObject.fromObject(data).toString();
			log.info("系统【" + sysEname + "】数据字典列表数据 ->" + enstr);
			boolean fileResult = FileOperate.getInstance().newCreateFile((filePath + fileName), enstr);
			log.info("系统【" + sysEname + "】数据字典列表生成js文件 end ->" + fileResult);
			if (fileResult) {
				msg = new ResultMsg("T", "生成数据字典列表文件成功！");
			}
		}
		return msg;
	}

	/**
	 * Json生成数据字典目录
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "createDictCateItemList", method = "post")
	public ResultMsg createDictCateItemList(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Writes a dictionary's active items as a flat select list first. Then, depending on
		// viewType, it writes a three-level cascade file ("1"), a tree file ("2"), or the flat
		// file again.
		ResultMsg msg = new ResultMsg("F", "生成失败");
		//接受请求的参数
		Map<String, String> paramMap = getParameterMap(request);
		String viewType = StrUtil.doNull(String.valueOf(paramMap.get("viewType")), "");
		String doCode = "";
		String sysEname = paramMap.get("sysEname");
		//品种编码   普通品种编码
		String cateEname = paramMap.get("cateEname");
		String fileDirectory = ConfigUtil.getInstance().getLocalByKey("config.properties", "js_path");
		if (!StrUtil.isNull(cateEname)) {
			if (!isSingleSegment(cateEname)) {
				return new ResultMsg("F", "请求的cateEname参数不能包含路径");
			}
			// The flat file name lower-cases the category, so "Area" and "area" write the same
			// dict-data-area.js.
			String fileName = "dict-data-" + cateEname.toLowerCase() + ".js";
			Map<String, Object> cateItemMap = new HashMap<>();
			cateItemMap.put("modelTypes", "s_sysDataItem");
			cateItemMap.put("sysDataItem.w_cateEname", cateEname);
			cateItemMap.put("sysDataItem.w_itemStatus", "1");
			cateItemMap.put("orderBy", "item_value asc");
			cateItemMap.put("datasource", "plateform");
			// Any category whose name contains "area" gets an extra treeLevel criterion of "4" in
			// its item query.
			if(cateEname.indexOf("area") > -1) {
				cateItemMap.put("sysDataItem.wn_treeLevel", "4");
			}

			log.info("系统【" + sysEname + "】数据字典科目【" + cateEname + "】值条目列表查询->" + cateItemMap);
			List<DataMap> list = (List<DataMap>) CreateTableSql.instance().init(cateItemMap);

			String enstr = "";
			if (null == list) {
				log.info("数据字典[" + cateEname + "]数据查询无结果！");
				msg = new ResultMsg("F", "生成失败！");
			} else {
				JSONArray jsonArray = JSONArray.fromObject(list);
				log.info("数据字典[" + cateEname + "]查询结果转换要求【普通key-value】");
				fileName = "dict-data-" + cateEname.toLowerCase() + ".js";
				// The flat list keeps a placeholder entry first, followed by each item as id,
				// text, remark and a trimmed item map.
				jsonArray = listToDataJson(list);
				enstr = jsonArray.toString();
				log.info("数据字典[" + cateEname + "]转换结果：" + enstr);
				log.info("开始生成json文件：" + fileName);
				// The second file is attempted only when the flat file was written, and only that
				// second result can turn the message into success.
				boolean fileResult = createJsFile(fileDirectory,cateEname,fileName,enstr);
				log.info("数据字典[" + cateEname + "]普通json文件生成结果："+fileResult);

				if (fileResult) {
					//生产三级联动文件
					if ("1".equals(viewType) ) {
						log.info("数据字典[" + cateEname + "]查询结果转换要求【三级联动】");
						// Exactly "area" uses the fixed cityselect file name. Other names get
						// jquery.select-dict-data-<cateEname>.js without lower-casing.
						if ("area".equals(cateEname)) {
							fileName = "jquery.cityselect-dict-data.js";
						} else {
							fileName = "jquery.select-dict-data-" + cateEname + ".js";
						}
						jsonArray = getDictItemThreeChange(list);
						JSONObject jsonObject = new JSONObject();
						// The cascade array is wrapped under "citylist" so the file holds one
						// object, not a bare array.
						jsonObject.put("citylist", jsonArray);
						enstr = jsonObject.toString();
						log.info("数据字典[" + cateEname + "]转换【三级联动】结果：" + enstr);
					} else if ("2".equals(viewType) ) {
						log.info("数据字典[" + cateEname + "]查询结果转换要求【树形结构】");
						fileName = "dict-data-" + cateEname.toLowerCase() + "-tree.js";
						// The tree is built from root items whose fatherId is "0".
						jsonArray = listToTreeDataJson(list, "0");
						enstr = jsonArray.toString();
						log.info("数据字典[" + cateEname + "]转换【树形结构】结果：" + enstr);
					}

					// If viewType is neither "1" nor "2", fileName and enstr are unchanged, so the
					// flat file is written a second time and that write decides the result.
					log.info("开始生成json文件：" + fileName);

					fileResult = createJsFile(fileDirectory,cateEname,fileName,enstr);
					log.info("数据字典[" + cateEname + "]json文件生成结果："+fileResult);
					if (fileResult) {
						msg = new ResultMsg("T", "生成数据字典文件成功！");
					}
				}
			}
		} else {
			log.info("请求的cateEname参数为空，不能生成json文件");
			msg = new ResultMsg("F", "请求的cateEname参数不能为空");
		}
		return msg;
	}

	/**
	 * 在 js/dictData/ 目录下生成数据字典文件
	 * @param fileDirectory
	 * @param cateEname
	 * @param fileName
	 * @param enstr
	 * @return
	 */
	private boolean createJsFile(String fileDirectory,String cateEname, String fileName, String enstr) {
		//工程路径
		String classFilePath = ToolsUtil.getClassLoaderPath().replaceAll("/WEB-INF/classes/", "");
		// cateEname is not part of the path. All categories share one js/dictData/ folder and are
		// told apart only by fileName.
		String filePath = StrUtil.doNull(fileDirectory, classFilePath);
		filePath += (filePath.endsWith("/") ? "" : "/");
		filePath += "js/dictData/";
		FileOperate.getInstance().newCreateFolder(filePath);
		return FileOperate.getInstance().newCreateFile((filePath + fileName), enstr);
	}

	/**
	 * 转换数据字典列表树形结构
	 *
	 * @param listData
	 * @param pid
	 * @return
	 */
	private JSONArray listToTreeDataJson(List<DataMap> listData, String pid) {
		// Builds the tree recursively by scanning the whole list for each node's children, so the
		// work grows with the square of the item count. Item A (fatherId "0", itemId "7") takes
		// every item with fatherId "7" as its items.
		JSONArray jsonArray = new JSONArray();
		for (DataMap dms : listData) {
			String fatherId = String.valueOf(dms.get("fatherId"));
			String treeLevel = String.valueOf(dms.get("treeLevel"));
			String itemValue = String.valueOf(dms.get("itemValue"));
			String itemId = String.valueOf(dms.get("itemId"));
			String itemText = String.valueOf(dms.get("itemText"));
			if (fatherId.equals(pid)) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("fatherId", fatherId);
				jsonObj.put("treeLevel", StrUtil.doNull(treeLevel, ""));
				jsonObj.put("itemId", itemId);
				jsonObj.put("itemText", itemText);
				jsonObj.put("itemValue", itemValue);
				JSONArray array = listToTreeDataJson(listData, itemId);
				// items is added only when children exist, so leaves carry no empty array.
				if (array.size() > 0) {
					jsonObj.put("items", array);
				}
				jsonArray.add(jsonObj);
			}
		}
		return jsonArray;
	}

	/**
	 * 转换数据字典列表
	 *
	 * @param listData
	 * @return
	 */
	private JSONArray listToDataJson(List<DataMap> listData) {
		// The first entry is a "--请选择--" placeholder with an empty id. Its item is the string
		// "{}", while real entries carry an object.
		JSONArray jsonArray = new JSONArray();
		//默认要展示的【请选择】
		JSONObject jsonObj_def = new JSONObject();
		jsonObj_def.put("id","");
		jsonObj_def.put("text","--请选择--");
		jsonObj_def.put("remark","");
		jsonObj_def.put("item","{}");
		jsonArray.add(jsonObj_def);
		JSONObject jsonObj = null;
		for (DataMap dms : listData) {
			String itemValue = String.valueOf(dms.get("itemValue"));
			String itemText = String.valueOf(dms.get("itemText"));
			String itemRemark = String.valueOf(dms.get("itemRemark"));
			// Each row is copied before the bookkeeping and hierarchy fields are removed, so the
			// list that later feeds the cascade and tree builders keeps its fatherId and itemId.
			DataMap otherMap = new DataMap();
			otherMap.putAll(dms);
			otherMap.remove("orgId");
			otherMap.remove("deptId");
			otherMap.remove("fatherId");
			otherMap.remove("fatherValue");
			otherMap.remove("fullCname");
			otherMap.remove("fullEname");
			otherMap.remove("delStatus");
			otherMap.remove("createUser");
			otherMap.remove("itemId");
			otherMap.remove("createTime");
			otherMap.remove("updateTime");
			otherMap.remove("updateCount");
			otherMap.remove("updateUser");
			otherMap.remove("sysName");
			otherMap.remove("itemStatus");
			jsonObj = new JSONObject();
			jsonObj.put("id", itemValue);
			jsonObj.put("text", itemText);
			jsonObj.put("remark", StrUtil.doNull(itemRemark, ""));
			jsonObj.put("item", JSONObject.fromObject(otherMap));

			jsonArray.add(jsonObj);
		}
		return jsonArray;
	}

	/**
	 * 遍历数据字典目录  获取 列表
	 *
	 * @param listData
	 * @return
	 */
	private JSONArray getDictItemThreeChange(List<DataMap> listData) {
		// Each root item (fatherId "0") becomes {"p":"value:text"}. Its children go under "c" only
		// when some exist.
		JSONArray jsonArray = new JSONArray();// 省或市或县集合
		for (DataMap dms : listData) {
			String fatherId = String.valueOf(dms.get("fatherId"));
			String itemId = String.valueOf(dms.get("itemId"));
			String itemValue = String.valueOf(dms.get("itemValue"));
			String itemText = String.valueOf(dms.get("itemText"));
			if ("0".equals(fatherId)) {
				Map map = new HashMap<>();
				map.put("p", itemValue + ":" + itemText);
				// Second-level entries use keys "n" and "a"; third-level entries use "s" and "d".
				List children = getDictItemThreeChild("n", "a", itemId, listData);
				if (!Validator.isEmpty(children)) {
					map.put("c", children);
				}
				jsonArray.add(map);
			}
		}
		return jsonArray;
	}

	/**
	 * 遍历数据字典目录  获取三级联动列表
	 *
	 * @param title_key
	 * @param title_value
	 * @param pid
	 * @param listData
	 * @return
	 */
	private List getDictItemThreeChild(String title_key, String title_value, String pid, List<DataMap> listData) {
		// Depth is capped by key: "n" entries recurse once into "s" entries, and "s" entries stop.
		// A root with a city and a district yields {"n":"v:t","a":[{"s":"v:t"}]}.
		List list = new ArrayList();
		if (!Validator.isEmpty(listData)) {
			for (DataMap dms : listData) {
				String fatherId = String.valueOf(dms.get("fatherId"));
				if (pid.equals(fatherId)) {
					String itemId = String.valueOf(dms.get("itemId"));
					String itemValue = String.valueOf(dms.get("itemValue"));
					String itemText = String.valueOf(dms.get("itemText"));
					Map map = new HashMap<>();
					map.put(title_key, itemValue + ":" + itemText);
					//列表数据3级控制  n->s->d
					if (!"s".equals(title_key)) {
						List children = getDictItemThreeChild("s", "d", itemId, listData);
						if (!Validator.isEmpty(children)) {
							map.put(title_value, children);
						}
					}
					list.add(map);
				}
			}
		}
		return list;
	}

	/**
	 * 获取字段类型对应关系
	 * @return
	 */
	private Map<String,String> getFieldTypeMap(String databaseType){
		// Maps stored type codes to SQL type names for the document. mysql and big have their own
		// tables, and any other value, oracle included, uses the last one, where code "5" means
		// varchar2.
		Map<String,String> map =new HashMap<>();
		if("mysql".equals(databaseType)) {
			map.put("1","int");
			map.put("2","bigint");
			map.put("3","float");
			map.put("4","char");
			map.put("5","varchar");
			map.put("6","datetime");
			map.put("7","text");
			map.put("8","decimal");
		}else if("big".equals(databaseType)) {
			// For big, stored values are already type names, so each maps to itself.
			map.put("keyword","keyword");map.put("binary","binary");map.put("boolean","boolean");
			map.put("byte","byte");map.put("date","date");map.put("double","double");
			map.put("float","float");map.put("geo_point","geo_point");map.put("integer","integer");
			map.put("long","long");map.put("object","object");map.put("short","short");
			map.put("text","text");
		}else {
			map.put("1","number");
			map.put("2","long");
			map.put("3","double");
			map.put("4","char");
			map.put("5","varchar2");
			map.put("6","date");
			map.put("7","text");
		}
		return map;
	}

	/**
	 * 获取字段约束词对应关系
	 * @return
	 */
	private Map<String,String> getFieldConstraintMap(String databaseType){
		// The constraint numbering differs by type: "1" means nullable for big but primary key
		// otherwise.
		Map<String,String> map =new HashMap<>();
		if("big".equals(databaseType)) {
			map.put("1","可空");map.put("2","主键");map.put("3","非空");map.put("4","联合主键");
		}else {
			map.put("1","主键");map.put("2","非空");map.put("3","可空");map.put("4","联合主键");
		}
		return map;
	}

	/**
	 * 生成ajp端口
	 * @param port
	 * @return
	 */
	private String getDefaultAjpPort(String port) {
		// Five-digit ports swap the fourth digit for "2", so "18003" becomes "18023". Any other
		// length keeps the first two digits and appends "19", so "8003" becomes "8019".
		String ajpPort = "";
		if(port.length() == 5) {
			ajpPort = port.substring(0, 3)+"2"+port.substring(4, 5);
		}else {
			ajpPort = port.substring(0, 2) + "19";
		}
		return ajpPort;
	}

	/**
	 * 获取默认的服务配置
	 * @return
	 */
	private Map<String,String> getDefaultMinServiceConfig(){
		// Copies the running application's service-discovery settings into template variables.
		// nacos.server.enable set to "nacos" selects the Nacos keys; anything else selects Eureka
		// settings plus Redis values from local property files.
		Map<String,String> minServMap = new HashMap<String,String>();
		//默认读取
		String springProfilesActive = StrUtil.doNull(PropertiesConfig.getProperties("spring.profiles.active"), "");
		minServMap.put("springProfilesActive", springProfilesActive);
		if(!StrUtil.isNull(springProfilesActive)) {
			log.info("[application.properties] spring.profiles.active -> "+springProfilesActive);
		}
		if("nacos".equals(PropertiesConfig.getProperties("nacos.server.enable"))){
			//使用 nacos 服务注册与发现
			minServMap.put("nacosServerAddr", PropertiesConfig.getProperties("spring.cloud.nacos.discovery.server-addr"));
			minServMap.put("nacosGroup", PropertiesConfig.getProperties("spring.cloud.nacos.discovery.group"));
			minServMap.put("nacosNamespace", PropertiesConfig.getProperties("spring.cloud.nacos.discovery.namespace"));
			minServMap.put("nacosCluster", PropertiesConfig.getProperties("spring.cloud.nacos.discovery.cluster-name"));
			minServMap.put("nacosUsername", PropertiesConfig.getProperties("spring.cloud.nacos.discovery.username"));
			minServMap.put("nacosPassword", PropertiesConfig.getProperties("spring.cloud.nacos.discovery.password"));
		}else {
			//使用 eureka 服务注册与发现
			Map<String,String> propAppMap = getPropertiesMapByFilePath("application.properties");
			Map<String,String> propRedisMap = getPropertiesMapByFilePath("redis/redis-config.properties");
			
			minServMap.putAll(getDefaultApplication(propAppMap));
			//暂时获取配置   redis 配置
			minServMap.put("redisMasterIp", StrUtil.doNull(propRedisMap.get("redis_master_ip"),"127.0.0.1"));
			minServMap.put("redisMasterPort", StrUtil.doNull(propRedisMap.get("redis_master_port"),"6379"));
		}
		return minServMap;
	}
	
	/**
	 * 转换application 配置文件的默认配置
	 * @param propAppMap
	 * @return
	 */
	private Map<String,String> getDefaultApplication(Map<String,String> propAppMap){
		// Dots are replaced with underscores so keys work as plain template variables, for example
		// "server.port" becomes "server_port".
		Map<String,String> minServMap = new HashMap<>();
		for(Map.Entry<String, String> entry: propAppMap.entrySet()) {
			minServMap.put(entry.getKey().replaceAll("\\.", "_"), entry.getValue());
		}
		// The Eureka credentials come from myauth.eureka properties, each with a fixed fallback
		// value.
		minServMap.put("eurekaUserName", StrUtil.doNull(PropertiesConfig.getProperties("myauth.eureka.username"),"admin"));
		minServMap.put("eurekaPassword", StrUtil.doNull(PropertiesConfig.getProperties("myauth.eureka.password"),"changeme"));
		
		minServMap.put("eurekaServerIp", StrUtil.doNull(PropertiesConfig.getProperties("eureka.instance.ip-address"),"127.0.0.1"));
		minServMap.put("eurekaOpen", StrUtil.doNull(PropertiesConfig.getProperties("eureka.client.register-with-eureka"),"true"));
		// Both the camel-case and hyphenated spellings of the Eureka default-zone key are tried
		// before falling back to a local URL.
		String serviceEurekaServerUrl = StrUtil.doNull(PropertiesConfig.getProperties("eureka.client.serviceUrl.defaultZone"),PropertiesConfig.getProperties("eureka.client.service-url.defaultZone"));
		serviceEurekaServerUrl = StrUtil.doNull(serviceEurekaServerUrl, "http://127.0.0.1:8761/eureka/");
		minServMap.put("eurekaServerUrl", serviceEurekaServerUrl);
		String serviceEurekaPort = "8761";
		if(serviceEurekaServerUrl.indexOf(":") > -1) {
			String[] mhs = serviceEurekaServerUrl.split(":");
			String portGroup = mhs[mhs.length-1];
			serviceEurekaPort = portGroup.substring(0,portGroup.indexOf("/"));
		}
		minServMap.put("eurekaServerPort", StrUtil.doNull(PropertiesConfig.getProperties("eureka.instance.port"),serviceEurekaPort));
		//JEE版本对应的 rpc 版本号
		minServMap.put("rpc_version", StrUtil.doNull(PropertiesConfig.getProperties("rpc.version"),""));
		return minServMap;
	}
	
	/*
	 * 加载配置文件
	 */
	private Map<String, String> getPropertiesMapByFilePath(String resFilePath) {
		// The file is resolved against the class-loader path. A missing file or a read error
		// returns whatever was collected, which is an empty map when loading fails.
		String filePath = ConfigUtil.getClassLoaderPath();
		filePath = filePath + resFilePath;
		log.info("正在读取配置文件：" + filePath);

		Map<String, String> param = new HashMap<String, String>();
		Properties prop = null;
		FileInputStream fileInput = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				prop = new Properties();
				fileInput = new FileInputStream(filePath);
				prop.load(fileInput);
			}
			if (prop != null) {
				// Properties is copied into a HashMap so its entries can be turned into a
				// String-to-String map.
				Map<Object, Object> map = new HashMap<Object, Object>(prop);
				Set propertySet = map.entrySet();
				Iterator iterator = propertySet.iterator();

				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					param.put(entry.getKey().toString(), entry.getValue().toString());
				}
			}
		} catch (IOException ioException) {
			log.error("文件(" + filePath + ")读取失败 key=" + ioException.getMessage());
		} finally {
			// closeQuietly is also reached when the file did not exist and the stream is still
			// null.
			IOUtils.closeQuietly(fileInput);
		}
		return param;
	}

	/**
	 * 获取iusJar 的版本号
	 * @return
	 */
	private String getIusJarVersion(){
		// Reads the manifest version of the package that holds StrUtil: the implementation version
		// first, then the specification version, then "Development Alpha".
		Package packageObj = StrUtil.class.getPackage();
		String versionStr = "";
		String version_implement = packageObj.getImplementationVersion(); 
		String version_specificat = packageObj.getSpecificationVersion();
		versionStr = StrUtil.doNull(version_implement, StrUtil.doNull(version_specificat, "Development Alpha"));
		log.info("corelib.version->{}", versionStr);
		return versionStr;
	}

	/**
	 * 判断名称是否为单级目录或文件名
	 * @param name
	 * @return
	 */
	private boolean isSingleSegment(String name) {
		// Returns true for null, so callers must reject null separately. It rejects any forward or
		// back slash and a name that is ".." after trimming: "crm" passes, "a/b" and " .. " fail.
		if (name == null) {
			return true;
		}
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !"..".equals(name.trim());
	}

}
