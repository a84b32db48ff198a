package com.norvevo.portal.contorller.trans;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.connector.impl.AdapterFactory;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.User;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Registers the action under the name transInfoAction for every path below /trans/info/; the
 * actual operation is picked by doCode, not by the path.
 */
@ResultFullAnntation(name = "transInfoAction", urlPatterns = {"/trans/info/*" })
@SuppressWarnings("unchecked")
public class TransInfoAction extends SupperAction {

	// Back end looked up under the key "net"; most transaction, settlement and article handlers
	// send their parameters here.
	private PortalPlugin netPlugin;
	
	private PortalPlugin orgPlugin;
	
	// Back end looked up under the key "uct"; userInfo expects it to return a User directly, while
	// the other handlers that use it expect a ResultEntity.
	private PortalPlugin uctPlugin;
	
	private PortalPlugin memberPlugin;
	
	private PortalPlugin auditPlugin;
	
	private PortalPlugin dictPlugin;
	
	// Back end looked up under the key "wcm", used by the clview and mtview handlers.
	private PortalPlugin wcmPlugin;
	
	@Override
	public void init() {
		this.netPlugin = (PortalPlugin) BeanFactory.getInstance()
				.getBeans("net");
		this.orgPlugin = (PortalPlugin) BeanFactory.getInstance()
				.getBeans("org");
		this.uctPlugin = (PortalPlugin) BeanFactory.getInstance()
				.getBeans("uct");
		this.memberPlugin = (PortalPlugin) BeanFactory.getInstance()
				.getBeans("member");
		this.auditPlugin = (PortalPlugin) BeanFactory.getInstance()
				.getBeans("audit");
		this.dictPlugin = (PortalPlugin) BeanFactory.getInstance()
				.getBeans("dict");
		this.wcmPlugin = (PortalPlugin) BeanFactory.getInstance()
				.getBeans("wcm");
	}
	
	@Override
	public void doInvoke(HttpServletRequest request,
			HttpServletResponse response, String methodType) throws Exception {
		// The doCode parameter names the handler method; "dymicSql" is the default handed to
		// StrUtil.doNull for requests that omit it.
		String doCode = StrUtil.doNull(request.getParameter("doCode"), "dymicSql");
		// The superclass lookup takes the class, HTTP method type and doCode and returns the
		// matching handler Method, or null when no mapping fits.
		Method method = this.doInvoke(this.getClass(), request, response, methodType, doCode);
		if (null != method) {
			// Every handler takes exactly (request, response), so one invoke call serves them all;
			// exceptions thrown inside a handler surface here wrapped by reflection.
			Object obj = method.invoke(this, request, response);
			// An empty result writes nothing at all, which is how handlers that already
			// redirected, or that returned null on failure, avoid a second response.
			if (! ToolsUtil.isEmpty(obj)) {
				// The result goes through json-lib's JSONObject.fromObject, so handlers return
				// maps, beans or ResultMsg objects rather than bare lists or strings.
				JSONObject json = JSONObject.fromObject(obj);
				// The request's callback parameter, which may be null, is passed along with the
				// JSON text to outputJson.
				this.outputJson(json.toString(), response, request.getParameter("callback"));
			}
		}else {
			// Reached when no annotated method matches the doCode and method type; the client gets
			// an error page instead of JSON.
			this.gotoErrorPage(request, response, "请求的Action地址未定义");
		}
	}
	
	/**
	 * 动态sql
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="dymicSql", method="get")
	protected Object dymicSql(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		// Overwrites any client-supplied doCode so the net plugin always receives the dynamic-SQL
		// operation. The result shape defaults to objInfo and is always requested as a single
		// object.
		params.put("doCode", "dymicSql");
		params.put("resultType", StrUtil.doNull(request.getParameter("resultType"),"objInfo"));
		params.put("resultObjType", "obj");
		// The adapter hook may rewrite the parameter map and report problems through an
		// execptionMsg entry, so the returned map replaces the local one.
		params = AdapterFactory.getInstance().getReqParamForBefor(
				"setReqParam", params, request, response);
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
		// An adapter-reported message stops the request before the net plugin is called and is
		// returned as a failure ResultMsg with flag F.
		if (StrUtil.isNotNull(execptionMsg)) {
			ResultMsg msg = new ResultMsg("F", execptionMsg);
			return msg;
		}
		
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		// Returning null here means doInvoke writes no body at all; the failure reason only
		// reaches the log.
		if (null == entity.getEntity()) {
			this.log.info("获取失败：" + entity.getMessage());
			return null;
		}
		// A String entity is treated as an error reply: the plugin's message, not the string
		// itself, is sent back with flag F.
		if (entity.getEntity() instanceof String) {
			ResultMsg msg = new ResultMsg("F", entity.getMessage());
			return msg;
		}
		return  entity.getEntity();
	}
	
	/**
	 * 文章资讯
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="proEntity", method="get")
	protected Object proEntity(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		// Starts from a bare Object so a missing entity still yields a non-null return value; the
		// failure is only logged. The handlers below that follow this pattern behave the same way.
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj;
	}
	
	/**
	 * 会员信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="memberInfo", method="get")
	protected Object memberInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.memberPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj;
	}
	
	/**
	 * 组织信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="orgInfo", method="get")
	protected Object orgInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.orgPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj;
	}
	
	/**
	 * 获取申请信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="applyInfo", method="get")
	protected Object applyInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj =  entity.getEntity();
		}
		return obj;
	}
	
	/**
	 * 获取数据字典信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="dictCateInfo", method="get")
	protected Object dictCateInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.dictPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj;
	}
	
	/**
	 * 获取数据字典信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="dictItemView", method="get")
	protected Object dictItemView(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.dictPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj;
	}
	
	/**
	 * 查询日志明细
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="viewLogDetail", method="get")
	protected Object viewLogDetail(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.uctPlugin
				.doInvoke(request, response, params);
		// Copies only the item, total and rows keys into a fresh map, so keys the plugin adds
		// beyond these are dropped. A missing entity yields an empty map.
		Map<String,Object> data = new HashMap<String, Object>();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			// Assumes the uct plugin answers this request with a Map; any other entity type raises
			// a ClassCastException here.
			Map<String,Object> map = (Map<String, Object>) entity.getEntity();
			data.put("item", map.get("item"));
			data.put("total", map.get("total"));
			data.put("rows", map.get("rows"));
		}
		return data;
	}
	
	/**
	 * 文章资讯
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="proInfo", method="get")
	protected Object proInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj;
	}
	
	/**
	 * 获取部门信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="deptInfo", method="get")
	protected Object deptInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.orgPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj;
	}
	/**
	 * 用户信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="userInfo", method="get")
	protected Object userInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		// Unlike the other handlers, this one expects the uct plugin to return the User itself
		// rather than a ResultEntity wrapper.
		User entity = (User) this.uctPlugin.doInvoke(
				request, response, params);
		// A null user is logged and still returned, so doInvoke sends no body in that case.
		if (null == entity) {
			this.log.info("获取用户信息失败");
		} 
		return entity;
	}
	
	/**
	 * 结算信息流水
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="settleFlowEntity", method="get")
	protected Object settleFlowEntity(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		// Returns the entity unchanged, so a missing entity becomes null and nothing is written to
		// the response.
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		} 
		return entity.getEntity();
	}
	
	/**
	 * 结算信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="settleBillEntity", method="get")
	protected Object settleBillEntity(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		} 
		return entity.getEntity();
	}
	
	/**
	 * 获取审批信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="auditInfo", method="get")
	protected Object auditInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.auditPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return  obj;
	}
	
	/**
	 * 获取栏目属性值信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="clview", method="get")
	protected Object clview(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.wcmPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj ;
	}
	
	/**
	 * mtview查询，数据源默认cms
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="mtview", method="get")
	protected Object mtview(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		String sysName = request.getParameter("sysName");
		// The sysName parameter selects the datasource for the WCM query; requests without it fall
		// back to "cms" through Validator.getDefaultStr.
		sysName = Validator.getDefaultStr(sysName, "cms");
		params.put("datasource", sysName);
		ResultEntity entity = (ResultEntity) this.wcmPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return  obj;
	}
	
	/**
	 * 获取交易订单信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="transBillInfo", method="get")
	protected Object transBillInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		Object obj = new Object();
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}else {
			obj = entity.getEntity();
		}
		return obj;
	}
	
	/**
	 * 获取交易信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="dealInfo", method="get")
	protected Object dealInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}
		return entity.getEntity();
	}
	
	/**
	 * 标讯推送
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="pushBid", method="get")
	protected Object pushBidInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Requires a logged-in portal user; otherwise the client is sent to the login page and
		// null is returned so doInvoke adds no JSON after the redirect.
		LoginUser loginUser = PortalPubFactory
				.getInstance().getLoginUser(request);
		if (ToolsUtil.isEmpty(loginUser)) {
			this.gotoLogin(request, response, "");
			return null;
		}
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		// Assumes success and switches to a failure message carrying the plugin's text only when
		// the returned entity is empty by Validator.isEmpty.
		ResultMsg msg = new ResultMsg("T", "推送成功");
		if (Validator.isEmpty(entity.getEntity())) {
			msg = new ResultMsg("F", entity.getMessage());
		}
 		return msg;
	}
	
	/**
	 * 获取交易分类明细
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="cateInfo", method="get")
	protected Object cateInfo(HttpServletRequest request, 
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(
				request, response, params);
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}
		return entity.getEntity();
	}
	
	/**
	 * 获取操作权限明细
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="actInfo", method="get")
	protected Object actInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		// Forces the operation code so the uct plugin performs the permission-detail lookup
		// whatever doCode arrived with the request.
		params.put("doCode", "actInfo");
		ResultEntity entity = (ResultEntity) this.uctPlugin.doInvoke(
				request, response, params);
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}
		return entity.getEntity();
	}
	
	/**
	 * 获取角色信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="roleInfo", method="get")
	protected Object roleInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		// Role lookups go to the org plugin with doCode pinned to roleInfo; sysInfo below follows
		// the same pattern.
		params.put("doCode", "roleInfo");
		ResultEntity entity = (ResultEntity) this.orgPlugin.doInvoke(
				request, response, params);
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}
		return entity.getEntity();
	}
	
	/**
	 * 获取系统信息
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="sysInfo", method="get")
	protected Object sysInfo(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		params.put("doCode", "sysInfo");
		ResultEntity entity = (ResultEntity) this.orgPlugin.doInvoke(
				request, response, params);
		if (null == entity.getEntity()) {
			this.log.info(entity.getMessage());
		}
		return entity.getEntity();
	}
	
	/**
	 * 操作日志执行
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="logExecute", method="get")
	protected Object logExecute(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Map<String, String> params = this.getParameterMap(request);
		// exeType is read before the plugin call and only decides how the reply is shaped
		// afterwards; the plugin receives it unchanged in params.
		String exeType = params.get("exeType");
		ResultEntity entity = (ResultEntity) this.uctPlugin.doInvoke(
				request, response, params);
		// For modelDetailList the reply is reshaped into a grid payload with flag, total and rows;
		// the comparison ignores case, so MODELDETAILLIST also matches.
		if ("modelDetailList".equalsIgnoreCase(exeType)) {
			Map<String,Object> data = new HashMap<String, Object>();
			data.put("flag", "T");
			// A paged entity reports its overall count as total, while rows holds only the objects
			// on the current page.
			if (entity.getEntity() instanceof Page) {
				Page page = (Page)entity.getEntity();
				data.put("total", page.getCount());
				data.put("rows", page.getPageObjects());
			}else {
				// A null entity becomes an empty list, giving total 0 and empty rows; a list of
				// three maps gives total 3 with those maps as rows. Any entity that is neither a
				// Page nor a List fails this cast.
				List list = null == entity.getEntity() ? new ArrayList() : (List<Map<String, Object>>) entity.getEntity();
				data.put("total", list.size());
				data.put("rows", list);
			}
			return data;
		}
		// Every other exeType returns the plugin's entity unchanged, including null, which leaves
		// the response empty.
		return entity.getEntity();
	}
}
