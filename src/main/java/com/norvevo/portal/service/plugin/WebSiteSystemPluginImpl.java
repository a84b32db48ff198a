/*
 * Routes the "wcm" portal plugin's requests by doCode and publishes website manuscripts. List,
 * detail and save/delete codes go straight to the remote "websiteService" through getRpcResult.
 * Publish, unpublish, preview and push codes run helper methods. Those helpers read manuscript and
 * channel rows through CreateTableSql and render Freemarker templates. Publish writes a static
 * HTML page under the configured html_path and sets the manuscript status to "2"; unpublish sets
 * it to "3" and deletes the page. Both then rebuild the channel's JSON listing of status-2
 * manuscripts. Output paths are checked with isInsideFolder before any file is written or deleted.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.IUSRequestParams;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.enums.WcmMethodEnum;
import com.norvevo.portal.common.oscache.CacheHelper;
import com.norvevo.portal.common.template.CreateTableSql;
import com.norvevo.portal.common.template.FreemarkerHelper;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.filter.KeywordFilter;
import com.norvevo.portal.thread.FileOperateUtil;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.website.entity.Channel;
import com.norvevo.website.entity.ManuscriptVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Description （WEB门户）
 * @package com.norvevo.portal.service.plugin.WebSiteSystemPluginImpl.java
 *
 */
@AnntationBean(name = "wcm")
public class WebSiteSystemPluginImpl implements PortalPlugin {
	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * 
	 * @Description:按doCode分发处理
	 * @param request
	 * @param response
	 * @param params
	 * @return
	 */
	@Override
	public Object doInvoke(HttpServletRequest request, HttpServletResponse response, Map<String, String> params) {
		String doCode = params.get("doCode");
		log.info("cms单独处理业务[doCode]->" + doCode);
		PortalPubFactory.getInstance().getLoginUser(request);// 获取用户信息
		// Copies the string parameters into an Object-valued map, so branches can add or remove
		// keys without touching the caller's map.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.putAll(params);
		ResultEntity entity = new ResultEntity();
		ResultMsg msg = null;
		// Query branches fall through to return the ResultEntity. Save, delete and publish
		// branches return a ResultMsg whose first field is "T" or "F". The default branch returns
		// an empty ResultEntity.
		switch (WcmMethodEnum.getName(doCode)) {
		case channles:
			// Only the channel list drops the "class" key and empty values before the call.
			paramsMap = toMapDelNull(paramsMap);
			// Maps the grid's paging keys to the names the service reads. For example, rows=20 and
			// page=3 add pageSize=20 and pageIndex=3, and the original keys stay in the map.
			if (ToolsUtil.isNotNull(String.valueOf(paramsMap.get("rows")))) {
				paramsMap.put("pageSize", paramsMap.get("rows"));
				paramsMap.put("pageIndex", paramsMap.get("page"));
			}
			entity = getRpcResult("channelList", paramsMap);
			break;
		case channel:
			entity = getRpcResult("channelEntity", paramsMap);
			break;
		case manuscripts:
			if (ToolsUtil.isNotNull(String.valueOf(paramsMap.get("rows")))) {
				paramsMap.put("pageSize", paramsMap.get("rows"));
				paramsMap.put("pageIndex", paramsMap.get("page"));
			}
			entity = getRpcResult("manuscriptList", paramsMap);
			break;
		case manuscript:
			entity = getRpcResult("manuscriptEntity", paramsMap);
			break;
		case clOneMt:
			entity = getRpcResult("clOneMt", paramsMap);
			break;
		case saveChannel:
			entity = getRpcResult("saveChannel", paramsMap);
			// Success is judged only by a non-null entity; on failure the service's message is
			// appended to the fixed text.
			if (null != entity.getEntity()) {
				msg = new ResultMsg("T", "保存栏目成功");
			} else {
				msg = new ResultMsg("F", "保存栏目失败：" + entity.getMessage());
			}
			return msg;
		case saveManuscript:
			//保存稿件
			paramsMap.remove("editorValue");
			entity = getRpcResult("saveManuscript", paramsMap);
			if (null != entity.getEntity()) {
				// On success the message text is the saved entity rendered as a string, not a
				// fixed phrase.
				msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
			} else {
				msg = new ResultMsg("F", "保存稿件失败：" + entity.getMessage());
			}
			return msg;
		case delChannel:
			entity = getRpcResult("delChannel", paramsMap);
			if (null != entity.getEntity()) {
				msg = new ResultMsg("T", "删除栏目成功");
			} else {
				msg = new ResultMsg("F", entity.getMessage());
			}
			return msg;
		case delManuscript:
			entity = getRpcResult("delManuscript", paramsMap);
			if (null != entity.getEntity()) {
				msg = new ResultMsg("T", "删除稿件成功");
			} else {
				msg = new ResultMsg("F", entity.getMessage());
			}
			return msg;
		case publishArtice:
			msg = publishArtice(request, paramsMap);
			return msg;
		case preViewAritce:
			msg = preViewAritce(request, paramsMap);
			return msg;
		case unpublishArtice:
			msg = unpublishArtice(request, paramsMap);
			return msg;
		case pushArticeToChannel:
			msg = pushArticeToChannel(request, paramsMap);
			return msg;

		default:
			break;
		}
		return entity;
	}

	/**
	 * 
	 * @Description:撤销发布
	 * @param request
	 * @param paramsMap
	 * @return
	 */
	private ResultMsg unpublishArtice(HttpServletRequest request, Map<String, Object> paramsMap) {
		// This initial message is replaced by one of the two branches below before returning.
		ResultMsg msg = new ResultMsg("T", "发布成功");
		// manuscriptId comes from the raw request, while the data source comes from paramsMap's
		// "datasource" and defaults to "cms".
		String manuscriptId = request.getParameter("manuscriptId");
		String sysName = StrUtil.doNull(String.valueOf(paramsMap.get("datasource")), "cms");
		Map<String, Object> whereMap = new HashMap<String, Object>();
		whereMap.put("tManuscript.w_manuscriptId", manuscriptId);
		List manList = getManuscriptList(sysName, whereMap);
		Map<String, Object> manuscriptObj = new HashMap<String, Object>();
		// With no matching row, manuscriptObj stays an empty map and the channel lookups below
		// receive whatever the empty-key defaults produce.
		if (manList != null && manList.size() > 0) {
			manuscriptObj = (Map<String, Object>) manList.get(0);
		}
		log.info("正在撤销文章发布：" + manuscriptId);
		String channelId = StrUtil.doNull(String.valueOf(manuscriptObj.get("channelId")), "");
		String channelCode = StrUtil.doNull(String.valueOf(manuscriptObj.get("channelCode")), "");
		Map<String, Object> thisChannelData = getChannelObjMap(channelId, sysName);
		String siteCode = StrUtil.doNull(String.valueOf(thisChannelData.get("siteCode")), "");
		String tempName = StrUtil.doNull(String.valueOf(thisChannelData.get("tempName")), "");
		String parentId = StrUtil.doNull(String.valueOf(thisChannelData.get("parentId")), "");
		//1.修改状态为 3
		ResultEntity entity = updateManuscriptStatusMap(manuscriptId, sysName, "3", "");
		// The page is deleted and the JSON rebuilt only when the update returns a non-empty
		// entity.
		if (null != entity.getEntity() && StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			// The "url" parameter is resolved directly against html_path. If it escapes that
			// folder, nothing is deleted but success is still reported.
			String path = request.getParameter("url");
			String filePath = ConfigUtil.getInstance().getLocalByKey("config.properties", "html_path") + "/";
			//2.删除已生成页面（不允许跳出发布目录）
			if (isInsideFolder(filePath, filePath + path)) {
				FileOperateUtil.delFile(filePath + path);
			}
			msg = new ResultMsg("T", "撤销成功");
			if(null != manuscriptObj){
				if (StrUtil.isNotNull(siteCode) && StrUtil.isNotNull(channelCode)) {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					if (thisChannelData.containsKey("listMaxPage")) {
						paramMap.put("pageSize", thisChannelData.get("listMaxPage"));//最大页
					}
					paramMap.put("datasource", sysName);//数据源
					paramMap.put("channelId", channelId);
					paramMap.put("channelCode", channelCode);
					paramMap.put("siteCode", siteCode);//网站标识
					// Rebuilding the listing drops this manuscript, since the listing only selects
					// status "2" rows.
					createManuscriptJson(manuscriptObj, paramMap);
				}
			}
			
		} else {
			msg = new ResultMsg("F", "撤销失败");
		}
		return msg;
	}

	/**
	 * Canonical paths resolve ".." segments and links before comparing. A separator is appended to
	 * the base, so for base "/srv/html" the target "/srv/html2/a.html" is rejected and
	 * "/srv/html/a.html" is accepted. The base folder itself is never counted as inside it. Any
	 * IOException yields false, which refuses the operation.
	 */
	private boolean isInsideFolder(String baseDir, String target) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String file = new File(target).getCanonicalPath();
			return file.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 
	 * @Description:同步稿件到其他栏目
	 * @param request
	 * @param paramsMap
	 * @return
	 */
	private ResultMsg pushArticeToChannel(HttpServletRequest request, Map<String, Object> paramsMap) {
		ResultMsg msg = new ResultMsg("T", "同步稿件到其他栏目成功");
		ResultEntity entity = getRpcResult("pushArticeToChannel", paramsMap);
		// Success needs both a "true" result and a non-empty entity; the whole entity is logged as
		// JSON.
		if ("true".equals(entity.getResult()) && StrUtil.isNotNull(String.valueOf(entity.getEntity()))) {
			log.info("同步稿件到其他操作结果->" + JSONObject.fromObject(entity));
		} else {
			msg = new ResultMsg("F", "同步稿件到其他栏目失败");
		}
		return msg;
	}

	/**
	 * 
	 * @Description:预览稿件
	 * @param request
	 * @param paramsMap
	 * @return
	 */
	private ResultMsg preViewAritce(HttpServletRequest request, Map<String, Object> paramsMap) {
		ResultMsg msg = new ResultMsg("F", "预览失败");
		// The default "预览失败" message survives when the manuscript has no url, because rendering is
		// skipped.
		ResultEntity entity = getRpcResult("manuscriptEntity", paramsMap);
		if (null == entity.getEntity()) {
			msg = new ResultMsg("F", entity.getMessage());
			return msg;
		}
		ManuscriptVo mt = (ManuscriptVo) entity.getEntity();
		// The manuscript's own channelId overwrites any caller value, so the next call fetches
		// that manuscript's channel.
		paramsMap.put("channelId", mt.getChannelId());
		//================获取栏目信息
		entity = getRpcResult("channelEntity", paramsMap);
		if (null == entity.getEntity()) {
			msg = new ResultMsg("F", "没有获取到栏目信息");
			return msg;
		}
		Channel channel = (Channel) entity.getEntity();
		Map<String, Object> data = new HashMap<>();
		String content = mt.getManuscriptContent();
		data.put("ctx", request.getContextPath());
		//文章信息
		data.put("manuscript", mt);
		//栏目信息
		data.put("channel", channel);
		// Only the separate "manuscriptContent" entry is filtered; the manuscript object passed to
		// the template keeps its raw content.
		if (StrUtil.isNotNull(content)) {
			//敏感词过滤
			content = KeywordFilter.getInstance().doFilter(content);
		}
		data.put("manuscriptContent", content);
		// Without a channel template this uses "wcm/article.inc" with an empty flag. Otherwise it
		// uses the site's template with flag "web": siteCode "main" and tempName "news.ftl" give
		// "main/template/news.ftl".
		if (ToolsUtil.isNotNull(mt.getUrl())) {
			String ftlPath = "wcm/article.inc";
			String ifFontDesk = "";//前后台标识
			if (ToolsUtil.isNotNull(channel.getTempName())) {
				ftlPath = channel.getSiteCode() + "/template/" + channel.getTempName();//模版路径
				ifFontDesk = "web";
			}
			try {
				// Preview returns the rendered HTML as the message text instead of writing a file.
				String htmls = FreemarkerHelper.instance().getTemplateStr(data, ftlPath, ifFontDesk);
				msg = new ResultMsg("T", htmls);
			} catch (Exception e) {
				msg = new ResultMsg("F", "预览稿件失败,请查看模板是否存在");
			}

		}

		return msg;
	}

	/**
	 * 
	 * @Description:发布稿件文章
	 * @param request
	 * @param paramsMap
	 * @return
	 */
	private ResultMsg publishArtice(HttpServletRequest request, Map<String, Object> paramsMap) {
		ResultMsg msg = new ResultMsg("T", "发布成功");
		log.info("正在发布稿件文章...");
		// The base output folder comes from html_path; the fallback is the class-loader path with
		// "WEB-INF/classes/" replaced by "wcm/".
		String filePath = ConfigUtil.getInstance().getLocalByKey("config.properties", "html_path") + "/";
		String defStr = ToolsUtil.getClassLoaderPath().replaceAll("WEB-INF/classes/", "wcm/");
		filePath = StrUtil.doNull(filePath, defStr);
		// This path reads the data source from the "sysName" request parameter, defaulting to
		// "cms", not from paramsMap.
		String sysName = Validator.getDefaultStr(request.getParameter("sysName"), "cms");
		String manuscriptId = request.getParameter("manuscriptId");
		Map<String, Object> paramsMap2 = new HashMap<String, Object>();
		paramsMap2.put("manuscriptId", manuscriptId);
		paramsMap2.put("datasource", sysName);
		paramsMap2.put("sysPass", ConfigUtil.getInstance().interfacePass());//接口密钥

		// The manuscript is read twice. The RPC entity supplies type, url and content. The map row
		// from getManuscriptList is the template data and the JSON input.
		ResultEntity entity = getRpcResult("manuscriptEntity", paramsMap2);
		if (null == entity.getEntity()) {
			msg = new ResultMsg("F", entity.getMessage());
			return msg;
		}
		ManuscriptVo mt = (ManuscriptVo) entity.getEntity();
		String content = StrUtil.doNull(mt.getManuscriptContent(), "");
		Map<String, Object> whereMap = new HashMap<String, Object>();
		whereMap.put("tManuscript.w_manuscriptId", manuscriptId);
		List manList = getManuscriptList(sysName, whereMap);
		Map<String, Object> manuscriptObj = new HashMap<String, Object>();
		if (manList != null && manList.size() > 0) {
			manuscriptObj = (Map<String, Object>) manList.get(0);
		}
		String publishedTime = StrUtil.doNull(String.valueOf(manuscriptObj.get("publishedTime")), "");//发布时间
		String channelCode = StrUtil.doNull(String.valueOf(manuscriptObj.get("channelCode")), "");
		String channelId = StrUtil.doNull(String.valueOf(manuscriptObj.get("channelId")), "");
		//====================文章未发布时发布生成发布时间========
		if (StrUtil.isNull(publishedTime)) {
			manuscriptObj.put("publishedTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());//发布时间
			publishedTime = DateUtils.Now.fmt_yyyyMMdd_HHmmss();
		}
		//====================获取栏目信息============
		Map<String, Object> thisChannelData = getChannelObjMap(channelId, sysName);
		String siteCode = StrUtil.doNull(String.valueOf(thisChannelData.get("siteCode")), "");
		String tempName = StrUtil.doNull(String.valueOf(thisChannelData.get("tempName")), "");
		String parentId = StrUtil.doNull(String.valueOf(thisChannelData.get("parentId")), "");
		//==========================
		Map<String, Object> data = new HashMap<>();
		manuscriptObj.put("manuscriptContent", content);//文章信息
		data.put("ctx", request.getContextPath());
		data.put("manuscript", manuscriptObj);
		data.put("channel", thisChannelData);//栏目信息

		if (StrUtil.isNotNull(content)) {
			//敏感词过滤
			content = KeywordFilter.getInstance().doFilter(content);
		}
		// A parentId of "0" skips the sibling list and parent channel, so templates for such
		// channels get neither key.
		if (!"0".equals(parentId)) {
			//同级栏目列表
			List brotherChannelList = getChannelListByParentId(parentId, sysName);
			data.put("brotherChannelList", brotherChannelList);
			//父级栏目
			Map<String, Object> fatherChannelVo = getChannelObjMap(parentId, sysName);
			data.put("fatherChannel", fatherChannelVo);
		}
		data.put("manuscriptContent", content);
		boolean isNext = true;
		// Only type "1" manuscripts with a url get a static page. Other manuscripts go straight to
		// the status update and JSON rebuild.
		if ("1".equals(mt.getType())) {
			if (ToolsUtil.isNotNull(mt.getUrl())) {
				// For example, html_path "/srv/html", siteCode "main" and url "news/a.html" give
				// "/srv/html/main/html/news/a.html".
				String htmlPath = filePath;
				if (!StrUtil.isNull(siteCode)) {
					htmlPath = htmlPath + siteCode + "/html/";
				}
				htmlPath = htmlPath + mt.getUrl();
				String ftlPath = "wcm/template/article.inc";
				String ifFontDesk = "";//前后台标识
				if (ToolsUtil.isNotNull(tempName)) {
					ftlPath = siteCode + "/template/" + tempName;//模版路径
					ifFontDesk = "web";
				}
				//不允许跳出发布目录
				if (!isInsideFolder(filePath, htmlPath)) {
					return new ResultMsg("F", "发布失败,页面地址不在发布目录内");
				}
				log.info("正在发布:" + htmlPath);
				log.info("使用模板:" + ftlPath);
				boolean flag = FreemarkerHelper.instance().createHtml(ftlPath, data, htmlPath, ifFontDesk);//生成静态页
				// A failed render blocks both the status change and the JSON rebuild.
				if (!flag) {
					isNext = false;
					msg = new ResultMsg("F", "发布失败,请查看模板是否存在");
				}
			}
		}
		if (isNext) {//上面正确,修改状态为已发布
			//1.修改状态为2，已发布
			Object upObj = updateManuscriptStatusMap(manuscriptId, sysName, "2", publishedTime);
			log.info("修改文章状态为已发布->" + manuscriptId + ",res->" + JSONObject.fromObject(upObj));
			//2.生成文章信息json数据
			if (StrUtil.isNotNull(siteCode) && StrUtil.isNotNull(channelCode)) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				if (thisChannelData.containsKey("listMaxPage")) {
					paramMap.put("pageSize", thisChannelData.get("listMaxPage"));//最大页
				}
				paramMap.put("datasource", sysName);//数据源
				// A caller-supplied orderBy is passed through to the listing query.
				if (paramsMap.containsKey("orderBy")) {
					paramMap.put("orderBy", paramsMap.get("orderBy"));//排序
				}
				paramMap.put("channelId", channelId);
				paramMap.put("channelCode", channelCode);
				paramMap.put("siteCode", siteCode);//网站标识
				//生成当前栏目下完整的json文件
				createManuscriptJson(manuscriptObj, paramMap);
			}
		}

		log.info("发布稿件:" + JSONObject.fromObject(msg));
		return msg;
	}

	/**
	 * 
	 * @Description:获取同级栏目
	 * @param parentId
	 * @param sysName
	 * @return
	 */
	private List getChannelListByParentId(String parentId, String sysName) {
		// modelTypes selects the query model, and the "tChannel.w_parentId" key restricts rows to
		// children of parentId. Results are ordered by channel_levels.
		Map<String, Object> brotherChannelVo = new HashMap<String, Object>();
		brotherChannelVo.put("modelTypes", "s_tChannel");//参数名称
		brotherChannelVo.put("tChannel.w_parentId", parentId);//参数名称
		brotherChannelVo.put("orderBy", "channel_levels");//参数名称
		brotherChannelVo.put("datasource", sysName);//数据源
		List brotherChannelList = (List) CreateTableSql.instance().init(brotherChannelVo);
		// An empty result is only logged; the list is returned as received.
		if (brotherChannelList == null || brotherChannelList.size() < 1) {
			log.error("未找根据parentId找到栏目数据：" + parentId + "," + sysName);
		}
		return brotherChannelList;
	}

	/**
	 * 
	 * @Description:根据栏目id获取栏目数据
	 * @param channelId
	 * @param sysName
	 * @return
	 */
	private Map<String, Object> getChannelObjMap(String channelId, String sysName) {
		Map<String, Object> thisChannelParam = new HashMap<String, Object>();
		thisChannelParam.put("modelTypes", "s_tChannel");//参数名称
		thisChannelParam.put("tChannel.w_channelId", channelId);//参数名称
		thisChannelParam.put("datasource", sysName);//数据源
		// Returns the first matching channel row as a map.
		List thisChannelList = (List) CreateTableSql.instance().init(thisChannelParam);
		if (thisChannelList == null || thisChannelList.size() < 1) {
			log.error("未找栏目数据：" + channelId + "," + sysName);
		}
		return (Map<String, Object>) thisChannelList.get(0);
	}

	/**
	 * 
	 * @Description:根据id获取文章信息
	 * @param manuscriptId
	 * @param sysName
	 * @return
	 */
	private Map<String, Object> getManuscriptObjMap(String manuscriptId, String sysName) {
		Map<String, Object> whereMap = new HashMap<String, Object>();
		whereMap.put("modelTypes", "s_tManuscript");//参数名称
		whereMap.put("tManuscript.w_manuscriptId", manuscriptId);//参数名称
		whereMap.put("datasource", sysName);//数据源
		// Same lookup pattern as getChannelObjMap, for a single manuscript row.
		List thisList = (List) CreateTableSql.instance().init(whereMap);
		if (thisList == null || thisList.size() < 1) {
			log.error("未找文章数据：" + manuscriptId + "," + sysName);
		}
		return (Map<String, Object>) thisList.get(0);
	}

	/**
	 * 
	 * @Description:按条件查询文章列表
	 * @param sysName
	 * @param paramMap
	 * @return
	 */
	private List getManuscriptList(String sysName, Map<String, Object> paramMap) {
		Map<String, Object> whereMap = new HashMap<String, Object>();
		whereMap.put("modelTypes", "s_tManuscript");//参数名称
		whereMap.put("www", "www");
		whereMap.put("datasource", sysName);//数据源
		// Caller keys are applied last, so they override the defaults set above.
		whereMap.putAll(paramMap);
		return (List) CreateTableSql.instance().init(whereMap);
	}

	/**
	 * 
	 * @Description:按缓存的表单配置查询cms表数据
	 * @param sysName
	 * @param pageName
	 * @param formName
	 * @param whereMap
	 * @return
	 */
	private Object getCmsListIus(String sysName, String pageName, String formName, Map<String, Object> whereMap) {
		// For example, formName "searchForm" and pageName "t-manuscript-pub-json" give the cache
		// key "searchForm_t-manuscript-pub-json". Note that whereMap is modified in place with the
		// datasource.
		String formName_pageName = formName + "_" + pageName;
		whereMap.put("datasource", sysName);//数据源

		Map map = (Map) CacheHelper.getInstance().getIusParamCache(formName_pageName);
		// A missing form configuration yields an empty ArrayList rather than a Page.
		if (StrUtil.isEmpty(map)) {
			log.error("缓存数据获取失败：" + formName_pageName);
			return new ArrayList();
		}
		// Parameters are built from the cached form configuration. whereMap is then laid over
		// them, so explicit conditions win on any shared key.
		Map params = IUSRequestParams.analyzeParams(map, whereMap);
		params.putAll(whereMap);
		log.info("getCmsListIus->请求参数：" + params);
		return CreateTableSql.instance().init(params);
	}

	/**
	 * 
	 * @Description:修改文章状态
	 * @param manuscriptId
	 * @param sysName
	 * @param status
	 * @param publishedTime
	 * @return
	 */
	private ResultEntity updateManuscriptStatusMap(String manuscriptId, String sysName, String status, String publishedTime) {

		Map<String, Object> thisChannelParam = new HashMap<String, Object>();
		thisChannelParam.put("modelTypes", "u_tManuscript");//参数名称
		thisChannelParam.put("tManuscript.w_manuscriptId", manuscriptId);//参数名称
		thisChannelParam.put("tManuscript.status", status);//参数名称
		// publishedTime is only written when non-empty, which lets unpublish change the status
		// alone.
		if (StrUtil.isNotNull(publishedTime)) {
			thisChannelParam.put("tManuscript.publishedTime", publishedTime);//参数名称
		}
		thisChannelParam.put("datasource", sysName);//数据源
		ResultEntity saveRes = CreateTableSql.instance().initSave(thisChannelParam);
		// A null result is logged and returned as null.
		if (saveRes == null) {
			log.error("修改文章数据：" + manuscriptId + "," + sysName);
		}
		return saveRes;
	}

	/**
	 * 
	 * @Description:生成文章json数据
	 * @param manuscriptMap
	 * @param paramMap
	 */
	private void createManuscriptJson(Map<String, Object> manuscriptMap, Map<String, Object> paramMap) {
		String sysName = StrUtil.doNull(String.valueOf(paramMap.get("datasource")), "cms");
		String siteCode = StrUtil.doNull(String.valueOf(paramMap.get("siteCode")), "");
		String channelId = StrUtil.doNull(String.valueOf(paramMap.get("channelId")), "");
		String channelCode = StrUtil.doNull(String.valueOf(paramMap.get("channelCode")), "");
		// Writes html_path/siteCode/data/channelCode.json. For example, siteCode "main" and
		// channelCode "news" give ".../main/data/news.json", containing {"total": count, "rows":
		// [...]}.
		try {
			String filePath = ConfigUtil.getInstance().getLocalByKey("config.properties", "html_path") + "/";
			String defStr = filePath + siteCode + "/data/";
			Map<String, Object> whereMap = new HashMap<String, Object>();
			whereMap.put("tManuscript.w_channelId", channelId);
			// Only status "2" manuscripts of this channel are listed.
			whereMap.put("tManuscript.w_status", "2");//参数名称
			//===============增加分页控制=================
			whereMap.put("page", 1);//分页参数
			whereMap.put("rows", Validator.getDefaultStr(String.valueOf(paramMap.get("pageSize")), "100"));//列表每页
			Page pageList = (Page) getCmsListIus(sysName, "t-manuscript-pub-json", "searchForm", whereMap);
			//==============================================================	
			List<DataMap> manList = pageList.getPageObjects();

			Map<String, Object> data = new HashMap<>();//数据
			List<Map> jlist = new ArrayList<>();

			data.put("total", pageList.getCount());
			// Copies the rows into a plain list of maps for JSON serialization.
			for (int i = 0; i < manList.size(); i++) {
				Map mpt = manList.get(i);
				jlist.add(mpt);
			}
			data.put("rows", jlist);
			JSONObject json = JSONObject.fromObject(data);
			// The data folder is created first so the write succeeds for a site with no data
			// folder yet.
			FileOperateUtil.newCreateFolder(defStr);//生成目录
			String fileName = defStr + channelCode + ".json";
			boolean returnFlag = FileOperateUtil.newCreateFile(fileName, json.toString(), "UTF-8");
			log.info("数据文件生成：" + fileName + "   |   " + returnFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description:获取rpc结果值
	 * @param methodKey
	 * @param params
	 * @return
	 */
	private ResultEntity getRpcResult(String methodKey, Map<String, Object> params) {
		// The "wcm" RPC registration is looked up on every call. methodKey picks the remote method
		// on "websiteService".
		InterfaceRegister rpcRegister = PortalPubFactory.getInstance().getRpcInfo("wcm");
		return LoadRpcService.service().doServiceClient("websiteService", methodKey, params, rpcRegister);
	}

	/**
	 * 
	 * @Description:去除null,class的值
	 * @param map
	 * @return
	 */
	public Map<String, Object> toMapDelNull(Map<String, Object> map) {
		// Builds a new map and leaves the input unchanged. It skips the "class" key and any value
		// whose string form StrUtil.isNull rejects; for example, {a:"1", class:"x"} becomes
		// {a:"1"}.
		Map<String, Object> result = new HashMap<String, Object>();
		for (String key : map.keySet()) {
			if ("class".equals(key)) {
				continue;
			}
			if (StrUtil.isNull(String.valueOf(map.get(key)))) {
				continue;
			}
			result.put(key, map.get(key));
		}
		return result;
	}
}
