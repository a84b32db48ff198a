package com.norvevo.portal.contorller.trans;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.connector.impl.AdapterFactory;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.FileOperate;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 *   交易后台列表
 */
@ResultFullAnntation(name = "transListAction", urlPatterns = { "/trans/list/*" })
public class TransListAction extends SupperAction 
{   
	
	//调用网厅插件接口
	private PortalPlugin netPlugin;    
	// These plugins are assigned only in init; handlers that call one dereference it without a
	// null check, so init must have run before any request is served.
	private PortalPlugin fusPlugin;    //资金插件
	private PortalPlugin orgPlugin;    //区域和组织信息插件
	private PortalPlugin uctPlugin;    //用户信息有关的插件
	private PortalPlugin memberPlugin;    //企业信息有关的信息
	private PortalPlugin auditPlugin;    //处理审计有关的插件
	private PortalPlugin dictPlugin;    //处理数据字典有关的插件
	private PortalPlugin wcmPlugin;    //文章或监测报告的插件
		
	// Built in init with prefix trans_infos_ and second argument 60; proListAll uses its own local
	// cache instead of this one.
	private BaseOsCache oscache;//用于缓存一些查询结果	
	
	// Looks up each plugin by a fixed bean name and casts it to PortalPlugin, so a missing or
	// differently typed bean surfaces here rather than in a handler.
	public void init() {		
		//构造器构建bean对象
		netPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("net");
		fusPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("fus");
		orgPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("org");
		uctPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("uct");
		memberPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("member");
		auditPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("audit");
		dictPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("dict");
		wcmPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("wcm");
		oscache = OsCacheOtherManager.getInstance().getBaseOsCache("trans_infos_",60);
	}
	
	@Override
	public void doInvoke(HttpServletRequest request,HttpServletResponse response,String methodType) throws Exception{		
		// A request without doCode falls through to dymicSql, so a call that names no handler runs
		// the keyed dynamic query.
		String doCode = StrUtil.doNull(request.getParameter("doCode"),"dymicSql");//设置默认调用执行sql语句方法
		// The inherited five-argument doInvoke resolves the handler Method from doCode and the
		// HTTP method type; a null result means nothing matched and the caller is sent to the
		// error page instead.
		Method method = this.doInvoke(this.getClass(), request, response, methodType, doCode);		
		//返回执行结果，将结果对象转换输出前台
		if(null != method){
			// Every handler is invoked with exactly (request, response), so a new handler must
			// keep that signature.
			Object obj = method.invoke(this, request,response);			
			if(!ToolsUtil.isEmpty(obj)){
				// Maps, ResultMsg and ResultEntity returns are all serialised through json-lib's
				// JSONObject.fromObject; the callback parameter, when present, is handed to
				// outputJson along with the JSON text.
				JSONObject json = JSONObject.fromObject(obj);
				super.outputJson(json.toString(), response, request.getParameter("callback"));
			}
		}else{//未找到请求的执行方法，则提示错误返回
			this.gotoErrorPage(request, response, "请求方式有误或请求地址未定义");
		}
	}
	
	// Generic query path: marks the parameters as a dynamic-script call, lets the adapter
	// pre-process them, then sends them to the net plugin and reshapes the answer with
	// getListData. Returns a ResultMsg with flag F when pre-processing reports an error; otherwise
	// a map that stays empty if the plugin returned no entity.
	@RequestMapping(value = "dymicSql",method="get")
	protected Object dymicSql(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		Map<String, String>  params = super.getParameterMap(request);
		//无对应方法可执行，则设置为动态脚本模式-唯一key关联的sql语句及视图
		params.put("doCode", "dymicSql");
		String modelTypes =params.get("modelTypes");		
		//设置默认处理结果类型  resultType=objInfo resultObjType=list表示返回结果对象类型
		params.put("resultType",StrUtil.doNull(request.getParameter("resultType"),"objInfo"));
		params.put("resultObjType", "list");
		//对输入参数进行前置处理，如果需要单独处理，则重写 setReqParam 方法
		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam", params,request,response);
		// The adapter reports failure through an execptionMsg entry in the returned map, not by
		// throwing.
		String execptionMsg = String.valueOf(params.get("execptionMsg"));//获取执行异常信息；如果异常，则返回错误信息
		if(StrUtil.isNotNull(execptionMsg)){
			ResultMsg msg = new ResultMsg("F",execptionMsg);
			return msg;
		}		
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			// Only for sqlKeyId RelationByProId, and only when data came back, is the extra
			// dealFlag T added next to the usual flag/total/rows.
			if("RelationByProId".equals(request.getParameter("sqlKeyId"))){
				resultMap.put("dealFlag", "T");//项目有交易记录
			}
			this.getListData(entity, resultMap);
		}
		return resultMap;
	}
	
	/**
	 * 获取文件列表
	 * @return      {text:文件或目录名,id:id,isfloder:T表示目录,F表示文件}
	 */
	@RequestMapping(value = "fileList",method="get")
	protected Object fileList(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		// Lists one directory level under temp_path from config.properties, or under the fileRoot
		// parameter when given; the folder to open comes from floderName, whose '/' separators
		// travel as '-'. total and rows are filled only when the directory has entries; otherwise,
		// or when the path leaves temp_path, the map comes back empty.
		String basePath = Validator.getDefaultStr(ConfigUtil.getInstance().getLocalByKey("config.properties", "temp_path"), "");
		// fileRoot is only a starting point: the isWithinBase check below still measures the final
		// path against temp_path, not against root.
		String root = Validator.getDefaultStr(request.getParameter("fileRoot"),basePath);
		String floderName = FileOperate.getInstance().formatFilePath(request.getParameter("floderName"));
		Map<String, Object> resultMap = new HashMap<>();
		String filePath = FileOperate.getInstance().formatFilePath(root);
		String parentId = "0";
		// A floderName of docs-img opens root plus docs/img and becomes parentId docs-img, so
		// every returned row carries the id of the folder it was listed from; with no floderName
		// the parent id is 0.
		if(ToolsUtil.isNotNull(floderName)){
			filePath += floderName.replace("-", "/");
			parentId = floderName.replace("/", "-");
		}
		// The boundary check runs after the folder is appended, so .. segments inside floderName
		// are resolved before the comparison.
		if(!isWithinBase(basePath, filePath)){
			log.info("目录不在允许范围内；"+filePath);
			return resultMap;
		}
		log.info("读取指定目录下文件；"+filePath);
		File[] files = FileOperate.getInstance().getFileList(filePath);
		List<Map<String, String>> list = new ArrayList<>();
		if(null != files && files.length > 0){						
			// filter_temp is read as one string and matched with indexOf, so a directory name or
			// lowercased suffix is excluded whenever it occurs anywhere inside that string; with
			// filters svn,class a file a.class is skipped.
			String filters = ToolsUtil.getInstance().getLocalByKey("config.properties", "filter_temp");
			for(int i=0;i<files.length;i++){
				File file =files[i];
				if(file.isDirectory()){
					if(filters.indexOf(file.getName()) != -1){
						log.info("过滤目录；"+file.getName());
						continue;
					}
				}else{
					String fileName = file.getName();
					// For a name without a dot lastIndexOf gives -1, so the suffix is the whole
					// file name; for a.tar.gz it is gz.
					String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);//文件后缀
					if(filters.indexOf(suffix.toLowerCase()) > -1){
						log.info("过滤文件；"+fileName);
						continue;
					}
				}
				Map<String, String> map = new HashMap<>();
				String path = FileOperate.getInstance().formatFilePath(file.getPath());
				map.put("floder", floderName.replace("-", "/"));
				// The id is the path relative to root with '/' turned into '-': when the formatted
				// root is /data/tmp/ and the file is /data/tmp/docs/a.txt the id is docs-a.txt,
				// which a client can send back as floderName to open that entry.
				map.put("id",path.replace(FileOperate.getInstance().formatFilePath(root), "").replace("/", "-"));//保证唯一
				map.put("isfloder",file.isDirectory()?"T":"F");
				map.put("parentId",parentId);
				map.put("text", file.getName());				
				list.add(map);				
			}
			resultMap.put("total", list.size());
			resultMap.put("rows", list);
		}
		return resultMap;
	}
	
	// Resolves both paths with getCanonicalPath, which removes . and .. segments and follows
	// symbolic links, then accepts the base itself or anything below it. An IOException from the
	// resolution propagates out of fileList.
	private boolean isWithinBase(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator is appended before the prefix test so a base of /data/tmp accepts
		// /data/tmp/x but not /data/tmpx.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}
	
	/**
	 * 获取项目信息
	 */
	@RequestMapping(value = "proList",method="get")
	protected Object proList(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		// Passes the request parameters unchanged to the net plugin, so which query runs depends
		// entirely on them; the reply shape comes from getListData.
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, resultMap);
		}
		return resultMap;
	}
	
	// Same query as proList but cached: a hit returns the stored map without calling the plugin.
	@RequestMapping(value = "proListAll",method="get")
	protected Object proListAll(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		Map<String, String>  params = super.getParameterMap(request);
		// This local cache (prefix net_infos_, second argument 10) shadows the oscache field, so
		// proListAll reads and writes a different cache from the trans_infos_ one built in init.
		BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("net_infos_",10);
		// The key combines the proListAll_ prefix with the request parameters, so different
		// filters or pages get separate entries.
		String cacheKey = oscache.getCacheKey("proListAll_", params);
		Object obj = oscache.get(cacheKey);
		if(!ToolsUtil.isEmpty(obj)){
			return obj;			
		}
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, resultMap);
			// Only a result with a non-null entity is stored, so a failed lookup is retried on the
			// next request.
			oscache.put(cacheKey, resultMap);			
		}
		return resultMap;
	}
	
	// Asks the funds plugin whether the caller has a wallet. The reply starts as flag F with a
	// communication-failure text; result true with no entity gives F1 with the plugin's message,
	// result true with an entity gives T, and any other result leaves flag F.
	@RequestMapping(value = "F001",method="get")
	protected Object F001(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("flag", "F");
		resultMap.put("msg", "钱包检测通信失败");
		String fundsOpen = "F";
		if("true".equals(entity.getResult())){
			if(null == entity.getEntity()){
				resultMap.put("flag", "F1");
				resultMap.put("msg", entity.getMessage());
			}else{
				resultMap.put("flag", "T");
				resultMap.put("msg", "已开通钱包");
				fundsOpen = "T";
			}
		}
		// Written on every call, failures included, so the session's fundsOpen is T only if the
		// latest F001 call found a wallet.
		request.getSession().setAttribute("fundsOpen", fundsOpen);//保存钱包开通状态
		return resultMap;
	}
	
	// Funds query whose entity is read as a string: an empty value or the text false gives F1 (no
	// wallet), any other value gives T. A result other than true leaves flag F with the
	// communication-failure text.
	@RequestMapping(value = "F003",method="get")
	protected Object F003(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("flag", "F");
		resultMap.put("msg", "通信失败");
		String fundsOpen = "F";
		if("true".equals(entity.getResult())){
			String rent = String.valueOf(entity.getEntity());
			if(!StrUtil.isNotNull(rent) || "false".equals(rent)){
				resultMap.put("flag", "F1");
				resultMap.put("msg", "此用户未开通钱包");
				fundsOpen = "T";
			}else{
				resultMap.put("flag", "T");
				// The second put replaces the first, so msg ends up holding the entity string
				// rather than the plugin message.
				resultMap.put("msg", entity.getMessage());
				resultMap.put("msg", rent);
			}
		}
		return resultMap;
	}
	
	// Balance query: with result true and a usable entity, the entity itself becomes msg with flag
	// T; an entity that is null or prints as false keeps flag F and carries the plugin message
	// instead.
	@RequestMapping(value = "F004",method="get")
	protected Object F004(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("flag", "F");
		resultMap.put("msg", "钱包余额查询失败");
		if("true".equals(entity.getResult())){
			if(null == entity.getEntity() || "false".equals(entity.getEntity().toString())){				
				resultMap.put("msg", entity.getMessage());
			}else{
				resultMap.put("flag", "T");
				resultMap.put("msg", entity.getEntity());
			}
		}
		return resultMap;
	}
	
	// Unlike F001 to F004 this ignores entity.getResult(): a null entity or one whose toString is
	// false yields an empty map, anything else goes through getListData.
	@RequestMapping(value = "F006",method="get")
	protected Object F006(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		if(null == entity.getEntity() || "false".equals(entity.getEntity().toString())){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, resultMap);
		}
		return resultMap;
	}
	
	// Same shaping as F006; the request parameters decide which funds query the plugin runs.
	@RequestMapping(value = "F009",method="get")
	protected Object F009(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		if(null == entity.getEntity() || "false".equals(entity.getEntity().toString())){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, resultMap);
		}
		return resultMap;
	}
	
	/**
	 * 获取竞标项目列表数据
	 */
	@RequestMapping(value = "dealList",method="get")
	protected Object dealList(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		// On failure only the plugin message is logged, and the caller receives an empty map with
		// no flag.
		Map<String, String>  params = super.getParameterMap(request);
		log.info("dealList", params);
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info(entity.getMessage());
		}else{
			this.getListData(entity, data);			
		}		
		return data;
	}
	
	/**
	 * 获取会员列表
	 */
	@RequestMapping(value = "memberList",method="get")
	protected Object memberList(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		// Member query through the member plugin, with parameters forwarded as received.
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) memberPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取用户列表<p>
	 * sysFlag为1时不限制数据范围；为0时限制部门范围；其余限制机构范围
	 */
	@SuppressWarnings("unused")
	@RequestMapping(value = "userList",method="get")
	public Object userList(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		// Scopes the user query by the logged-in user's sysFlag before calling the user plugin: 1
		// sends no scope, 0 sends both dataDeptIds and dataOrgIds, and any other value sends only
		// dataOrgIds.
		Map<String, String>  params = super.getParameterMap(request);
		log.info("userList", params);
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		if(!"1".equalsIgnoreCase(loginUser.getSysFlag())){//非系统管理员
			if("0".equalsIgnoreCase(loginUser.getSysFlag())){//管理用户权限范围内的部门
				String deptId = StrUtil.doNull(loginUser.getDeptId(), "");
				// The explicit data-scope list wins; when it is empty the user's own department id
				// is used, and when that is empty too the value is an empty string.
				params.put("dataDeptIds", StrUtil.doNull(loginUser.getDataDeptIds(), deptId));
			}			
			String orgId = StrUtil.doNull(loginUser.getOrgId(), "");
			// Also reached for sysFlag 0, since this statement sits outside the inner if; the same
			// fallback order applies to organisations.
			params.put("dataOrgIds", StrUtil.doNull(loginUser.getDataOrgIds(), orgId));			
		}
		ResultEntity entity = (ResultEntity) uctPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info(entity.getMessage());
		}else{
			this.getListData(entity, data);
		}	
		return data;
	}
	
	@RequestMapping(value = "isExist",method="post")
	public Object isExist(HttpServletRequest request,  HttpServletResponse response) throws IOException {
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) uctPlugin.doInvoke(request, response, params);		
		Map<String, Boolean> map = new HashMap<>();
		if(null != entity && null == entity.getEntity()){
			map.put("valid",true);
			return map;
		}else{
			map.put("valid",false);
			return map;
		}
	}
	
	/**
	 * 获取组织机构列表
	 */
	@RequestMapping(value = "orgList",method="get")
	protected Object orgList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);
		// Overwriting doCode makes the org plugin run its orgList operation regardless of what the
		// client sent.
		params.put("doCode", "orgList");
		// Grid-style page and rows parameters take precedence over pageIndex and pageSize:
		// page=2&rows=20 sends pageIndex 2 and pageSize 20 whatever pageIndex says.
		params.put("pageIndex", StrUtil.doNull(params.get("page"),params.get("pageIndex")));
		params.put("pageSize", StrUtil.doNull(params.get("rows"),params.get("pageSize")));
		ResultEntity entity = (ResultEntity) orgPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 组织机构树
	 */
	@RequestMapping(value = "orgActData",method="get")
	protected Object orgActData(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Writes the org plugin's entity as a bare JSON array and returns null so doInvoke writes
		// nothing more; on failure it returns an empty map for doInvoke to handle.
		Map<String, String>  params = super.getParameterMap(request);
		params.put("doCode", "orgActData");
		ResultEntity entity = (ResultEntity) orgPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
			return data;
		}else{
			JSONArray jary = JSONArray.fromObject(entity.getEntity());
			super.outputJson(jary.toString(), response, request.getParameter("callback"));
		}
		return null;
	}
	
	/**
	 * 获取区域信息列表
	 */
	@RequestMapping(value = "orgInit",method="get")
	protected void orgInit(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Void handler that writes org rows itself, reduced to orgId, orgCname and orgEname. An
		// empty list still writes [], while a null entity writes nothing at all, because a void
		// method gives doInvoke nothing to output.
		Map<String, String>  params = super.getParameterMap(request);
		params.put("doCode", "orgList");
		ResultEntity entity = (ResultEntity) orgPlugin.doInvoke(request, response, params);
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{			
			@SuppressWarnings("unchecked")
			List<Org> orgList = (List<Org>) entity.getEntity();
			JSONArray jary = new JSONArray();
			if(ToolsUtil.isEmpty(orgList)){
				super.outputJson(jary.toString(), response, request.getParameter("callback"));
				return;
			}
			for(int i=0;i<orgList.size();i++){
				Org ovo = orgList.get(i);
				JSONObject jvo = new JSONObject();
				jvo.put("orgId", ovo.getOrgId());
				jvo.put("orgCname", ovo.getOrgCname());
				jvo.put("orgEname", ovo.getOrgEname());
				jary.add(jvo);
			}
			super.outputJson(jary.toString(), response, request.getParameter("callback"));
		}
	}
	
	/**
	 * 获取部门列表
	 */
	@RequestMapping(value = "deptList",method="get")
	protected Object deptList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Same org plugin as orgList but with doCode deptList; unlike orgList, paging parameters
		// pass through as received.
		Map<String, String>  params = super.getParameterMap(request);
		params.put("doCode", "deptList");
		ResultEntity entity = (ResultEntity) orgPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取区域部门信息列表
	 */
	@RequestMapping(value = "deptInit",method="get")
	protected void deptInit(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Counterpart of orgInit for departments, writing only deptId and deptCname per row, with
		// the same empty-list and null-entity behaviour.
		Map<String, String>  params = super.getParameterMap(request);
		params.put("doCode", "deptList");		
		ResultEntity entity = (ResultEntity) orgPlugin.doInvoke(request, response, params);
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			@SuppressWarnings("unchecked")
			List<Dept> list = (List<Dept>) entity.getEntity();
			JSONArray jary = new JSONArray();
			if(ToolsUtil.isEmpty(list)){
				super.outputJson(jary.toString(), response, request.getParameter("callback"));
				return;
			}
			for(int i=0;i<list.size();i++){
				Dept dvo = list.get(i);
				JSONObject jvo = new JSONObject();
				jvo.put("deptId", dvo.getDeptId());
				jvo.put("deptCname", dvo.getDeptCname());
				jary.add(jvo);
			}
			super.outputJson(jary.toString(), response, request.getParameter("callback"));
		}
	}
	
	/**
	 * 获取角色列表
	 */
	@RequestMapping(value = "roleList",method="get")
	protected Object roleList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);
		// roleList, listSys and actList differ only in the doCode they force onto the org plugin
		// call; any doCode the client sent is overwritten.
		params.put("doCode", "roleList");
		ResultEntity entity = (ResultEntity) orgPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取子系统列表
	 */
	@RequestMapping(value = "listSys",method="get")
	protected Object listSys(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);	
		// Forces doCode listSys for the org plugin.
		params.put("doCode", "listSys");
		ResultEntity entity = (ResultEntity) orgPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取权限列表
	 */
	@RequestMapping(value = "actList",method="get")
	protected Object actList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);			
		// Forces doCode actList for the org plugin.
		params.put("doCode", "actList");
		ResultEntity entity = (ResultEntity) orgPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	@RequestMapping(value = "logModelList",method="get")
	protected Object logModelList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// The user plugin gets the request parameters unchanged, and the reply is shaped by
		// getListData.
		Map<String, String>  params = super.getParameterMap(request);			
		ResultEntity entity = (ResultEntity) uctPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取日志信息
	 */
	@RequestMapping(value = "logOperationList",method="post")
	protected Object logOperationList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Mapped for POST, unlike most list handlers here; otherwise the same forward-and-shape
		// flow as logModelList.
		Map<String, String>  params = super.getParameterMap(request);
		ResultEntity entity = (ResultEntity) uctPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取字典分类列表
	 */
	@RequestMapping(value = "dictCateList",method="get")
	protected Object dictCateList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);
		String sysName =request.getParameter("sysName");
		sysName = Validator.getDefaultStr(sysName, "default");
		// datasource tells the dictionary plugin which system to read; a missing sysName becomes
		// default.
		params.put("datasource", sysName);
		ResultEntity entity = (ResultEntity) dictPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取字典项列表
	 */
	@RequestMapping(value = "dictItemList",method="get")
	protected Object dictItemList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Dictionary items use the request parameters as received, without the datasource default
		// applied in dictCateList.
		Map<String, String>  params = super.getParameterMap(request);			
		ResultEntity entity = (ResultEntity) dictPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取订单申请信息
	 * applyUserEname 会员对应申请人
	 */
	@RequestMapping(value = "applyList",method="get")
	protected Object applyList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Requires a login: without one it returns flag F and a re-login message without calling
		// the plugin.
		Map<String, String>  params = super.getParameterMap(request);
		Map<String, Object> data = new HashMap<>();
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		if(ToolsUtil.isEmpty(loginUser)){
			data.put("flag", "F");
			data.put("msg", "未登录，请重新登录！");
			return data;
		}
		// Non-manager users are limited to their own applications because applyUserEname is
		// overwritten with their name; managers keep whatever the client sent.
		if(!"manager".equals(loginUser.getUserType())){
			params.put("applyUserEname",loginUser.getUserEname());
		}
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);		
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取卖方列表
	 */
	@RequestMapping(value = "sellerList",method="get")
	protected Object sellerList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);		
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取结算流水信息
	 */
	@RequestMapping(value = "settleFlowList",method="get")
	protected Object settleFlowList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);		
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取支付结算列表
	 */
	@RequestMapping(value = "settleBillList",method="get")
	protected Object settleBillList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Same login and manager rule as applyList, but the restriction is placed in userEname.
		Map<String, String>  params = super.getParameterMap(request);
		Map<String, Object> data = new HashMap<>();
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		if(ToolsUtil.isEmpty(loginUser)){
			data.put("flag", "F");
			data.put("msg", "未登录，请重新登录！");
			return data;
		}
		if(!"manager".equals(loginUser.getUserType())){
			params.put("userEname",loginUser.getUserEname());
		}
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);		
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);			
		}
		return data;
	}
	
	/**
	 * 获取交易审计信息
	 */
	@RequestMapping(value = "auditList",method="get")
	protected Object auditList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);		
		// Audit records come from the audit plugin with the request parameters as received.
		ResultEntity entity = (ResultEntity) auditPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 返回通用List数据格式
	 * @param entity
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	private void getListData(ResultEntity entity,Map<String, Object> data){
		data.put("flag", "T");
		if(entity.getEntity() instanceof Page){
			Page page = (Page) entity.getEntity();			
			data.put("total", page.getCount());
			data.put("rows", page.getPageObjects());			
		}else if(entity.getEntity() instanceof List){
			List list = ((List)entity.getEntity());
			data.put("total", list.size());
			data.put("rows", list);			
		}else  if(null != entity.getEntity()){
			List list = new ArrayList<>(1);
			list.add(entity.getEntity());
			data.put("total", "1");
			data.put("rows", list);
			data.put("msg", entity.getMessage());
		}else{//错误消息
			data.put("flag", "F");
			data.put("msg", entity.getMessage());
		}
	}
	
	/**
	 * 获取栏目列表
	 */
	@RequestMapping(value = "cllist",method="get")
	protected Object cllist(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// cllist and mtlist both forward unchanged parameters to the wcm plugin; the request
		// parameters decide which wcm query runs.
		Map<String, String>  params = super.getParameterMap(request);				
		ResultEntity entity = (ResultEntity) wcmPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取媒体列表
	 */
	@RequestMapping(value = "mtlist",method="get")
	protected Object mtlist(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		Map<String, String>  params = super.getParameterMap(request);		
		ResultEntity entity = (ResultEntity) wcmPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取支付清单记录
	 */
	@RequestMapping(value = "transBillList",method="get")
	protected Object transBillList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Payment bill records come from the net plugin with parameters forwarded unchanged.
		Map<String, String>  params = super.getParameterMap(request);		
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}else{
			this.getListData(entity, data);
		}
		return data;
	}
	
	/**
	 * 获取标讯推送信息，限制非登录用户
	 */
	@RequestMapping(value = "pushBid",method="get")
	protected Object pushBidInfo(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Sends anonymous callers to the login page and returns null so doInvoke adds no body.
		// Logged-in callers get the raw ResultEntity, serialised by doInvoke as a whole rather
		// than in the flag/total/rows shape.
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		if(ToolsUtil.isEmpty(loginUser)){//未登录，则转向登录页面
			this.gotoLogin(request, response, "");
			return null;
		}
		Map<String, String>  params = super.getParameterMap(request);		
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
		}
		return entity;
	}
	
	/**
	 * 获取Act树信息
	 */
	@RequestMapping(value = "treeAct",method="get")
	protected Object actsData(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// The user plugin's return is used as is, without a ResultEntity cast, and written
		// directly as a JSON array; only a null return counts as failure, and then an empty map
		// goes back to doInvoke.
		Map<String, String>  params = super.getParameterMap(request);
		params.put("doCode", "treeAct");
		Object obj = uctPlugin.doInvoke(request, response, params);
		Map<String, Object> data = new HashMap<>();
		if(null == obj){
			log.info("获取失败：数据查询失败");
			return data;
		}else{
			JSONArray jary = JSONArray.fromObject(obj);
			super.outputJson(jary.toString(), response, request.getParameter("callback"));
		}
		return null;
	}
	
	/**
	 * 获取发布信息
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "infoList",method="get")
	protected Object infoList(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Builds paging and ordering for the info release client and shapes its answer like
		// getListData, except that a null answer yields an empty map without flag.
		Map<String, String>  params = super.getParameterMap(request);
		// The title becomes a ready SQL fragment: O'Neil turns into like '%O''Neil%', so the
		// client is expected to send bare text, not its own like clause.
		if(StrUtil.isNotNull(String.valueOf(params.get("infoTitle")))){
			//转义单引号，避免拼入sql条件时被注入
			params.put("infoTitle", "like '%" + String.valueOf(params.get("infoTitle")).replace("'", "''") + "%'");
		}			
		// Any non-empty isTop value switches ordering to is_top_time desc; otherwise the newest
		// create_time comes first. A client-supplied orderby is always overwritten.
		if(StrUtil.isNotNull(String.valueOf(params.get("isTop")))){
			params.put("orderby", "is_top_time desc");
		}else{
			params.put("orderby", "create_time desc");
		}
		// Defaults are 10 rows per page and page 1.
		params.put("pageSize", StrUtil.doNull(String.valueOf(params.get("pageSize")),"10"));
		params.put("pageIndex", StrUtil.doNull(String.valueOf(params.get("pageIndex")),"1"));
		Object resultData=InfoReleaseCoreCleint.getInstance().selectInfo(params);
		Map<String, Object> data = new HashMap<>();
		if(null != resultData){
			data.put("flag", "T");
			if(resultData instanceof Page){
				Page page = (Page)resultData;
				data.put("total", page.getCount());
				data.put("rows", page.getPageObjects());			
			}else{
				// Anything that is not a Page is cast to List, so the info release client must
				// return one of the two.
				List list =  (List)resultData;
				data.put("total", list.size());
				data.put("rows", list);			
			}	
		}		
		return data;
	}
	
	/**
	 * 提供给前台获取tree列表插件数据，支持多种树形插件使用<p>
	 * 1，jstree组件<br/>
	 * 2，jquery.select 树形结构选择<br/>
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "getTreeData",method="get")
	protected Object getTreeData(HttpServletRequest request,  HttpServletResponse response) throws IOException{
		// Runs the same dynamic-script query as dymicSql, then converts the returned rows into
		// rowsTree (jstree-style nodes) and rowsRele (the jquery.select province/city/district
		// layout). Each row must be a Map holding a sub-map under the objName key with fatherId,
		// treeLevel, nodeNo, nodeId and nodeName; roots are rows whose fatherId is the string 0.
		Map<String, String>  params = super.getParameterMap(request);
		//无对应方法可执行，则设置为动态脚本模式-唯一key关联的sql语句及视图
		params.put("doCode", "dymicSql");
		String modelTypes =params.get("modelTypes");//模块编码		
		String objName =params.get("objName");//树形对象结构名称，如：org,dept,pkduty
		String isFile =params.get("isFile");//是否生成对应文件
		// objName is required because every row is read through it; without it the request returns
		// flag F before any query runs.
		if(StrUtil.isNull(objName)){
			ResultMsg msg = new ResultMsg("F","objName参数不能为空");
			return msg;
		}
		//设置默认处理结果类型  resultType=objInfo resultObjType=list表示返回结果对象类型
		params.put("resultType",StrUtil.doNull(request.getParameter("resultType"),"objInfo"));
		params.put("resultObjType", "list");
		//对输入参数进行前置处理，如果需要单独处理，则重写 setReqParam 方法
		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam", params,request,response);
		String execptionMsg = String.valueOf(params.get("execptionMsg"));//获取执行异常信息；如果异常，则返回错误信息
		if(StrUtil.isNotNull(execptionMsg)){
			ResultMsg msg = new ResultMsg("F",execptionMsg);
			return msg;
		}		
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		Map<String, Object> resultMap = new HashMap<>();
		// The reply stays flag F with the failure message unless at least one of the two
		// conversions yields nodes.
		resultMap.put("flag", "F");
		resultMap.put("msg", "查询失败");
		if(null == entity.getEntity()){
			log.info("获取失败："+entity.getMessage());
			resultMap.put("msg", "查询失败");
		}else{
			if(!(entity.getEntity() instanceof List)){
				resultMap.put("msg", "查询成功，但返回数据必须是list");
				log.info("查询结果必须是list："+entity.getMessage());
				return resultMap;
			}
			List<Map> list = (List<Map>)entity.getEntity();
			if(list != null && list.size() > 0){				
				// Only the first row is checked for the five node fields; later rows are read
				// without this check.
				Map  objMap = (Map)list.get(0).get(objName);//原始数据子对象
				String fatherId = String.valueOf(objMap.get("fatherId"));
				String treeLevel = String.valueOf(objMap.get("treeLevel"));
				String nodeNo = String.valueOf(objMap.get("nodeNo"));
				String nodeId = String.valueOf(objMap.get("nodeId"));
				String nodeName = String.valueOf(objMap.get("nodeName"));
				if(StrUtil.isNull(fatherId) || StrUtil.isNull(treeLevel) || StrUtil.isNull(nodeNo) || StrUtil.isNull(nodeId) || StrUtil.isNull(nodeName)){
					ResultMsg msg = new ResultMsg("F","对象["+objName+"]必须包含[fatherId,treeLevel,nodeNo,nodeId,nodeName]这些属性，且值不能为空！否则不能解析Tree树形结构！");
					return msg;
				}
				//转换成对象
				JSONArray jsonTreeArray = this.listToTreeDataJson(list, objName, "0");
				String treeJsonStr = JSONArray.fromObject(jsonTreeArray).toString();
				// Roots are matched against the literal 0 in both conversions, so a list whose top
				// rows carry another fatherId produces no nodes and the reply keeps flag F.
				if(jsonTreeArray.size() > 0){
					log.info("转换树形的字符串格式1->"+treeJsonStr);
					resultMap.put("flag", "T");
					resultMap.put("msg", "查询成功，转换成功");
					resultMap.put("rowsTree", jsonTreeArray);
					if("T".equals(isFile)){//生成对应的文件
						// For objName Org the file is tree-data-org.js; stripping WEB-INF/classes/
						// from the class loader path points at the web application root, so the
						// file lands in its js/dictData folder.
						String fileName = "tree-data-"+objName.toLowerCase()+".js";
						log.info("开始生成json文件："+fileName);
						String filePath = ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "")+"js/dictData/"+fileName;
						boolean fileResult = FileOperate.getInstance().newCreateFile(filePath, treeJsonStr);
						log.info("["+fileName+"]json文件生成结果："+fileResult);
					}
				}
				//转换成jquery-select.js插件模式的对象
				JSONArray jsonReleArray = this.listToTreeReleJson(list, objName, "0");
				// The written file and the logged string wrap the array under a citylist key,
				// while rowsRele in the reply carries the bare array.
				if(jsonReleArray.size() > 0){
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("citylist", jsonReleArray);
					String releJsonStr = JSONObject.fromObject(jsonObject).toString();
					log.info("转换树形的字符串格式2->"+releJsonStr);
					resultMap.put("flag", "T");
					resultMap.put("msg", "查询成功，转换成功");
					resultMap.put("rowsRele", jsonReleArray);
					if("T".equals(isFile)){//生成对应的文件
						// Same output folder as the jstree file, named jquery.select-dict-data-
						// plus the lowercased objName.
						String fileName = "jquery.select-dict-data-"+objName.toLowerCase()+".js";
						log.info("开始生成json文件："+fileName);
						String filePath = ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "")+"js/dictData/"+fileName;
						boolean fileResult = FileOperate.getInstance().newCreateFile(filePath, releJsonStr);
						log.info("["+fileName+"]json文件生成结果："+fileResult);
					}
				}
			}
		}		
		return resultMap;
	}
	
	/**
	 * 转成成树结构Json对象   为jquery 树形插件使用,转成：jquery.select-city.js格式
	 * @param listData
	 * @param objName
	 * @param pid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private JSONArray listToTreeReleJson(List<Map> listData,String objName,String pid){
		// Recursively collects the children of pid in the three-level select layout: level 1
		// becomes {p: id:name, c: children}, level 2 {n: id:name, a: children}, level 3 {s:
		// id:name} with no further descent. Province 11, city 1101 and district 110101 yield
		// [{p:"11:A",c:[{n:"1101:B",a:[{s:"110101:C"}]}]}]. A node with any other treeLevel is
		// dropped together with everything below it.
		JSONArray jsonArray = new JSONArray();
		for (Map dms : listData) {
			Map  objMap = (Map)dms.get(objName);//objName表示对象名称，如：org
			//获取每个对象的基本信息
			String fatherId = String.valueOf(objMap.get("fatherId"));
			String treeLevel = String.valueOf(objMap.get("treeLevel"));
			String nodeNo = String.valueOf(objMap.get("nodeNo"));
			String nodeId = String.valueOf(objMap.get("nodeId"));
			String nodeName = String.valueOf(objMap.get("nodeName"));
			// Each recursive call rescans the whole list, so every node that looks for children
			// costs one full pass.
			if (fatherId.equals(pid)) {
				if(treeLevel.equals("1")){//省级
	        		JSONObject jsonObj = new JSONObject();
	        		jsonObj.put("p", nodeId+":"+nodeName);        	
	        		JSONArray array = this.listToTreeReleJson(listData, objName, nodeId);
	        		jsonObj.put("c", array);
	        		jsonArray.add(jsonObj);	        		
	            }else if(treeLevel.equals("2")){//市级
	            	JSONObject jsonObj =new JSONObject();
	        		jsonObj.put("n", nodeId+":"+nodeName);        	
	        		JSONArray array =this.listToTreeReleJson(listData, objName, nodeId);
	        		jsonObj.put("a", array);
	        		jsonArray.add(jsonObj);        		         		
	            }else if(treeLevel.equals("3")){//区县
	            	JSONObject jsonObj =new JSONObject();
	        		jsonObj.put("s", nodeId+":"+nodeName);        	
	        		jsonArray.add(jsonObj);        		        		        		
	            }
	        }
		}		
		return jsonArray;
	}
	
	/**
	 * 转成成树结构Json对象  为jstree 树形插件使用,转成：tree-data.js格式
	 * @param listData 数据源
	 * @param objName 对象名称，如：org、dept
	 * @param pid 父级编码
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private JSONArray listToTreeDataJson(List<Map> listData,String objName,String pid){
		// Recursively builds jstree-style nodes under pid: every row whose fatherId equals pid
		// becomes an object with nodeId exposed as dataId and nodeName as text. Its nodeId is then
		// passed as the next pid to collect children. Unlike the select layout, depth is not
		// limited and treeLevel is only copied.
		JSONArray jsonArray = new JSONArray();
		for (Map dms : listData) {
			Map  objMap = (Map)dms.get(objName);
			String fatherId = String.valueOf(objMap.get("fatherId"));
			String treeLevel = String.valueOf(objMap.get("treeLevel"));
			String nodeNo = String.valueOf(objMap.get("nodeNo"));
			String nodeId = String.valueOf(objMap.get("nodeId"));
			String nodeName = String.valueOf(objMap.get("nodeName"));
			String nodeIcon = StrUtil.doNull(String.valueOf(objMap.get("nodeIcon")),"");
			if (fatherId.equals(pid)) {
	        	JSONObject jsonObj = new JSONObject();
	        	jsonObj.put("fatherId", fatherId);
	        	jsonObj.put("treeLevel", treeLevel);
	        	jsonObj.put("dataId", nodeId);//物理主键编码
	        	jsonObj.put("text", nodeName);
	        	jsonObj.put("nodeNo", nodeNo);    
	        	jsonObj.put("nodeIcon", nodeIcon);        	
	        	JSONArray array = this.listToTreeDataJson(listData, objName, nodeId);
	        	// nodes is added only when children exist, so leaves carry no nodes key.
	        	if(array.size() > 0){
	        		jsonObj.put("nodes", array);
	        	}
	        	jsonArray.add(jsonObj);						
	        }
		}		
		return jsonArray;
	}
}
