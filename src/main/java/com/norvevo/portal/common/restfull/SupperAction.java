/*
 * Abstract base servlet for actions. doGet and doPost set UTF-8, check the system flag and pass
 * "get" or "post" to the subclass's doInvoke; any exception is logged and not rethrown. The
 * helpers pick a handler method by matching @RequestMapping against the PathAttr0 attribute that
 * ResultFullFilter sets. They guard against repeat submits with a session formToken that
 * checkToken consumes and getResultMsg restores. They also write JSON or JSONP, send login and
 * error replies that switch to JSON for AJAX or mobile clients, flatten request parameters into a
 * string map, and run data queries over RPC.
 */
package com.norvevo.portal.common.restfull;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.api.vo.Token;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.oscache.OsCacheManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SupperAction extends HttpServlet {

	/**
	 * Named after the concrete subclass, so log output shows which action ran.
	 */
	protected Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * 执行响应处理
	 * @param request
	 * @param response
	 * @param methodType 请求方法类型
	 * @throws Exception
	 */
	protected abstract void doInvoke(HttpServletRequest request, HttpServletResponse response, String methodType) throws Exception;

	/**
	 * Exceptions are only logged, so the client may get an empty or partial response.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html;charset=utf-8");
		request.setCharacterEncoding("UTF-8");
		try {
			//校验系统标识
			BeanFactory.getInstance().checkSysFlag();
			doInvoke(request, response, "get");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("执行请求出错：",e);
		}

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html;charset=utf-8");
		request.setCharacterEncoding("UTF-8");
		try {
			//校验系统标识
			BeanFactory.getInstance().checkSysFlag();
			doInvoke(request, response, "post");
		} catch (Exception e) {
			// If the filter set no PathAttr0, String.valueOf yields the text "null" here.
			String methodName = request.getRequestURI()+">>"+String.valueOf(request.getAttribute("PathAttr0"));
			// This rebuilds the full parameter map, including Client-IP and the interface
			// password, only for logging.
			Map<String, String> params = getParameterMap(request);
			//接口密码不写入日志
			params.remove("sysPass");
			log.error("执行请求(" + methodName + ")出错,参数:" + params, e);
			log.error("执行请求出错：",e);
			
			e.printStackTrace();
		}

	}
	
	/**
	 * 提示未登录或登录超时
	 * @param request
	 * @param response
	 * @param msg
	 * @throws IOException
	 */
	protected void gotoLogin(HttpServletRequest request,HttpServletResponse response,String msg) throws IOException{
		//是否为AJAX请求
		String header = request.getHeader("X-Requested-With");
		// A missing header gives null, which compares as false.
		boolean isAjax = "XMLHttpRequest".equalsIgnoreCase(header);
		boolean isMobile = PortalPubFactory.getInstance().judgeIsMobile(request);
		// AJAX and mobile clients get a JSON failure message with code "F"; browsers are
		// redirected to login.jsp under the context path.
		if(isAjax || isMobile ){
			//ajax请求
			ResultMsg rmsg = new ResultMsg("F",StrUtil.doNull(msg,"您还没有登录，请您先登录再进行相应操作"));
			JSONObject json = JSONObject.fromObject(rmsg);
			outputJson(json.toString(),response,request.getParameter("callback"));
		}else{
			//正常请求
			response.sendRedirect(request.getContextPath() + "/login.jsp");
		}
	}
	
	
	/**
	 * 从缓存里面获取登录信息
	 * @param request
	 * @param response
	 * @return
	 */
	protected LoginUser getLoginUser(HttpServletRequest request,HttpServletResponse response){
		LoginUser loginUser = null;
		boolean isMobile = PortalPubFactory.getInstance().judgeIsMobile(request);
		// Mobile clients are identified by the tokenId parameter rather than the session; without
		// it the result is null.
		if(isMobile ){
			String tokenId =request.getParameter("tokenId");
			if(Validator.isNull(tokenId)){
				return null;
			}
			loginUser = OsCacheManager.getInstance().getLoginUser(tokenId);
			// On a cache miss the user comes from the SSO centre, and whatever that call returns
			// is cached under the tokenId.
			if(ToolsUtil.isEmpty(loginUser)){
				loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(tokenId);
				OsCacheManager.getInstance().putLoginUser(tokenId, loginUser);
			}
		}else{
			//正常请求
			loginUser  = PBOSSOTools.getLoginUser(request);
		}
		return loginUser;
	}
	/**
	 * 跳转错误页面或输出错误信息
	 * @param request
	 * @param response
	 * @param errors
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void gotoErrorPage(HttpServletRequest request,HttpServletResponse response,String errors) throws IOException, ServletException{
		String header = request.getHeader("X-Requested-With");
		boolean isAjax = "XMLHttpRequest".equalsIgnoreCase(header);
		boolean isMobile = PortalPubFactory.getInstance().judgeIsMobile(request);
		String clientCode = request.getParameter("userKeys");
		// A userKeys parameter also forces a JSON reply, as for AJAX and mobile clients.
		if(isAjax || isMobile || StrUtil.isNotNull(clientCode)){
			//ajax请求
			ResultMsg rmsg = new ResultMsg("F",StrUtil.doNull(errors,"请求的Action地址未定义"));
			JSONObject json = JSONObject.fromObject(rmsg);
			outputJson(json.toString(),response,request.getParameter("callback"));
		}else{
			//正常请求
			request.setAttribute("errors", StrUtil.doNull(errors,"请求的Action地址未定义"));
			// The message travels in the "errors" request attribute to the page forwarded to.
			request.getRequestDispatcher("/doSendPage?toPage=error").forward(request, response);
		}
	}

	/**
	 * 获取request中的参数
	 * @param request
	 * @return
	 * @throws IOException 
	 */
	@SuppressWarnings("rawtypes")
	protected Map<String,String> getParameterMap(HttpServletRequest request) throws IOException{
		// With ifBatch "F" (the default), only the first value of each parameter is kept.
		// Otherwise all values are joined with "-#-" and null values become "_". For example,
		// values x, null, y give "x-#-_-#-y".
		String ifBatch = StrUtil.doNull(request.getParameter("ifBatch"), "F");
		Map<String,String> map = new HashMap<String,String>();
		//获取客户端IP
		String reqIp = RequestTools.getIp(request);
		// Client-IP goes in first, so a request parameter with the same name overwrites it.
		map.put("Client-IP", reqIp);
		Set keSet = request.getParameterMap().entrySet();
		Iterator itr = keSet.iterator();
		while (itr.hasNext()) {
			Map.Entry me = (Map.Entry) itr.next();
			String paramName = String.valueOf(me.getKey()) ;
			// ifBatch controls parsing and is not passed on.
			if("ifBatch".equalsIgnoreCase(paramName)){
				continue;
			}
			Object paramValue = me.getValue();
			String value = "";
			if(paramValue instanceof String[]){
				String[] vls = (String[]) paramValue;
				if("F".equalsIgnoreCase(ifBatch)){
					value = vls[0];
				}else{
					for (int i=0;i<vls.length;i++) {
						if(i==vls.length-1){
							value = value + StrUtil.doNull(vls[i],"_");
						}else{
							value = value + StrUtil.doNull(vls[i],"_") +"-#-";
						}
						
					}
				}
			}else{
				value = String.valueOf(paramValue);
			}
			log.info(paramName+"->"+value);
			if (StrUtil.isNotNull(value)) {
				// The string goes through ISO-8859-1 and back. A character outside that set comes
				// back as '?', the equality check fails and the original value is kept; otherwise
				// the identical text is used.
				String converted = new String(value.getBytes("iso8859-1"),"iso8859-1");
				if(value.equals(converted)){
					value = converted;
				}
				map.put(paramName, value);
			} else {
				// Empty values are dropped, except when the name contains "s_" anywhere (for
				// example "ts_x"); those are stored as the text "is null".
				if(paramName.indexOf("s_") != -1){
					map.put(paramName, "is null");
				}
			}
		}
		
		//用于接口调用过程
		map.put("sysPass", ConfigUtil.getInstance().interfacePass());
		return map;
	}

	/**
	 * 直接输出JSON字符串
	 * @param json
	 * @param response
	 * @param callback
	 * @throws IOException
	 */
	protected void outputJson(String json, HttpServletResponse response,String callback) throws IOException {
		if (StrUtil.isNotNull(json)) {
			PrintWriter out = response.getWriter();
			//只接受合法的JSONP回调函数名
			if(StrUtil.isNull(callback) || !callback.matches("[\\w$.]+")){
				response.setContentType("text/html;charset=UTF-8");
				response.setHeader("Access-Control-Allow-Origin", "*");
				response.setHeader("Access-Control-Allow-Methods", "POST,GET");
				response.setHeader("Access-Control-Allow-Credentials", "true");	
				out.print(json);
			}else{
				response.setContentType("application/javascript");
				out.print(callback + "(" + json + ")");
			}
			// Nothing is written when json is empty. Closing the writer ends the response, so
			// callers must not write after this.
			out.flush();
			out.close();
		}
	}

	
	/**
	 * 执行具体能力
	 * @param request
	 * @param response
	 * @throws NullPointerException 
	 */
	@SuppressWarnings("rawtypes")
	protected Method doInvoke(Class queryclass, HttpServletRequest request, HttpServletResponse response,String methodType,String doCode) throws NullPointerException, SecurityException {
		// getDeclaredMethods returns only methods declared on queryclass itself, with any access
		// level, and none it inherits.
		Method[] methods = queryclass.getDeclaredMethods();
		Method method = null;
		//获取请求对应的方法
		String methodName = StrUtil.doNull(String.valueOf(request.getAttribute("PathAttr0")),doCode);
		//默认请求方法
		Method defMethod = null;
		if (methods != null) {
			int count = methods.length;
			for (int i = 0; i < count; i++) {
				if (methods[i].isAnnotationPresent(RequestMapping.class)) {
					RequestMapping rm = methods[i].getAnnotation(RequestMapping.class);
					/** 如果定义请求method跟RequestMapping里面的一致，或者RequestMapping里面没有配置*/
					if (rm.value().equals(methodName)) {
						if(ToolsUtil.isNull(rm.method())){
							method = methods[i];
							break;
						}
						if(methodType.equalsIgnoreCase(rm.method())){
							method = methods[i];
							break;
						}
					}
					// Mappings with an empty value and the right HTTP method become the fallback;
					// a later one overwrites an earlier one. For example, for "save" over POST,
					// value="save" with method="get" is skipped, and value="" with method="post"
					// is used.
					if(ToolsUtil.isNull(rm.value()) && methodType.equalsIgnoreCase(rm.method())){
						defMethod = methods[i];
					}
				}
			}
		}else{
			return method;
		}
		if(null == method && null != defMethod){
			method = defMethod;
		}
		// Null when neither an exact mapping nor a fallback matched.
		return method;
	}
	
	/**
	 * 组合返回结果参数
	 * @param msg
	 * @return
	 */
	protected ResultMsg getResultMsg(HttpServletRequest request,String msg){
		// checkToken moved the session token into a request attribute; putting it back lets the
		// user resubmit the same form after a failure.
		request.getSession().setAttribute("formToken", request.getAttribute("formToken"));
		ResultMsg rmsg = new ResultMsg("F",msg);
		return rmsg;
	}
	
	/**
	 * 检验提交token
	 * @param request
	 * @return
	 */
	protected boolean checkToken(HttpServletRequest request,Method method) {
		if(null != method){
			Token annotation = method.getAnnotation(Token.class);
			if (annotation != null) {
				// Only methods annotated with @Token(remove=true) are checked; all others pass.
				boolean needRemoveSession = annotation.remove();
				if (needRemoveSession) {
					if (isRepeatSubmit(request)) {
						return false ;
					}
					// The token becomes single use: it is taken out of the session and kept on the
					// request. The session exists here because isRepeatSubmit returned false.
					request.setAttribute("formToken", request.getSession(false).getAttribute("formToken"));
					request.getSession(false).removeAttribute("formToken");
				}
			}
		}
		return true;
	}

	/**
	 * 判断是否重复提交，token缺失或不一致返回true，一致返回false
	 * @param request
	 * @return
	 */
	private boolean isRepeatSubmit(HttpServletRequest request) {
		if (null == request.getSession(false)) {
			return true;
		}
		// The server token, the client's formToken parameter and the session must all be present
		// and the two tokens equal; any gap counts as a repeat.
		String serverToken = Validator.getDefaultStr(String.valueOf(request.getSession(false).getAttribute("formToken")), "");
		if (Validator.isNull(serverToken)) {
			return true;
		}
		String clientToken = request.getParameter("formToken");
		if (Validator.isNull(clientToken)) {
			return true;
		}
		if (!serverToken.equals(clientToken)) {
			return true;
		}
		return false;
	}


	/**
	 * 发送提醒信息
	 * @param request
	 * @param formUser 消息来源用户
	 * @param toUser 用户英文名（多个用户,拼接）
	 * @param noticeTitle 消息标题
	 * @param objId 关联对象ID
	 * @param message 消息内容
	 */
	protected void sendNotice(HttpServletRequest request,String formUser,String toUser,String noticeTitle,String objId,String message){
		Map<String,String> params = new HashMap<String,String>();
		// The notice is passed to the "info" plugin with operation R0001 and no response object.
		params.put("noticeStatus", "0");//消息状态
		params.put("noticeTitle", noticeTitle);//消息标题
		params.put("userEname", toUser);//发送用户英文名
		params.put("noticeContent", message);//消息内容
		params.put("createdUser", formUser);//消息来源用户
		params.put("objId",objId );//关联对象ID
		params.put("doCode", "R0001");//操作
		params.put("sortCode", "notice");//分类
		PortalPubFactory.getInstance().getPlugin("info").doInvoke(request, null, params);
	}

	/**
	 * 获取平台的数据服务
	 * @param datasource
	 * @param modelTypes
	 * @param resultObjType
	 * @param whereMap
	 * @return
	 */
	public ResultEntity selectInfoForDatasource(String datasource,String modelTypes,String resultObjType,Map<String,Object> whereMap){
		// Writes into the caller's map, so the caller sees these keys and the password after the
		// call.
		whereMap.put("datasource", datasource);
		whereMap.put("modelTypes", modelTypes);
		whereMap.put("resultObjType", resultObjType);
		whereMap.put("resultType", "objInfo");
		// A default sqlKeyId is used only when the caller gave none.
		if(null == whereMap.get("sqlKeyId")){
			whereMap.put("sqlKeyId", "sqlKeyId");
		}
		whereMap.put("sysPass", ConfigUtil.getInstance().interfacePass());
		//接口密码不写入日志
		Map<String,Object> logMap = new HashMap<String,Object>(whereMap);
		logMap.remove("sysPass");
		log.info("请求参数："+logMap);
		InterfaceRegister register = new InterfaceRegister();
		register.setAddress("127.0.0.1");
		register.setCallType("socket");
		// Calls the "dymicSql" service on the bean chosen by getBeanId, registered as a socket
		// call to the local host.
		return LoadRpcService.service().doServiceClient(getBeanId(datasource), "dymicSql", whereMap, register);
	}

	/**
	 * 获取接口BeanId，默认为iusService
	 * @param datasourceName
	 * @return
	 */
	private String getBeanId(String datasourceName){
		// Null or empty gives iusService and "cms" gives websiteService. Any other name becomes
		// name+"Service" if that service is registered, else iusService. For example, "crm" gives
		// crmService when the cache holds "interfaceRegister_crmService".
		String beanId = "iusService";
		if(StrUtil.isNotNull(datasourceName)){
			if("cms".equals(datasourceName)){
				beanId = "websiteService";
			}else{
				beanId = datasourceName + "Service";
				if(!isExites(beanId)){
					beanId = "iusService";
				}
			}
		}
		return beanId;
	}
	/**
	 * 判断当前beanId对应的服务是否存在，true存在，false不存在
	 * @param beanId
	 * @return
	 */
	private boolean isExites(String beanId){
		if(StrUtil.isNull(beanId)){
			return false;
		}
		String cacheKey = "interfaceRegister_"+beanId;
		// A service counts as existing when its interfaceRegister_ entry is in the cache.
		return LoadCacheFactory.getInstance().getCacheManager("").checkCacheObject(cacheKey);
	}

	/**
	 * 获取默认信息
	 * @param request
	 * @return
	 */
	protected Map getDefaultDataMap(HttpServletRequest request){
		Map<String,Object> paramMap = new HashMap<String,Object>();
		Map<String,String> mapConfig = new HashMap<String,String>();
		// A missing config.properties leaves the "config" entry as an empty map.
		Map cfMap = ConfigUtil.getInstance().getLocalByKey("config.properties");
		if(cfMap != null){
			mapConfig.putAll(cfMap);
		}
		paramMap.put("config", mapConfig);
		paramMap.put("ctx", request.getContextPath());
		// A new random UUID on each call, for pages to send back as their formToken.
		paramMap.put("formToken", UUID.randomUUID().toString());
		return paramMap;
	}
	
}
