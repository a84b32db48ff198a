/*
 * Serves client calls under five /client/ URL prefixes, rejecting any request whose userKeys
 * parameter does not match a key read from configuration, then dispatching by a doCode name to an
 * annotated handler method on this class. doInvoke finds the handler, stores any logged-in user in
 * the session, calls the handler by reflection, and writes a non-empty return value as JSON,
 * optionally wrapped in a callback. The dynamic SQL and service handlers run request parameters
 * through the adapter pre-processing chain and then hand them to the net plugin. Login goes to the
 * uct plugin, and the F-coded handlers require a logged-in user and forward to the fus plugin.
 * init must run before dispatch, since every handler calls a plugin field that init fills.
 */
package com.norvevo.portal.contorller.trans;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.model.Page;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.connector.impl.AdapterFactory;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * All five URL patterns reach doInvoke; the path segment matters only when doCode is absent or
 * equals dymicSql, where it selects the handler.
 */
@ResultFullAnntation(
		name = "transClientAction", 
		urlPatterns = {"/client/list/*","/client/info/*","/client/submit/*","/client/login/*","/client/service/*"}
	)
public class TransClientAction extends SupperAction {

	
	// Plugin looked up under uct in init; only login calls it, sending doCode U0001.
	private PortalPlugin uctPlugin;
	
	// Plugin looked up under net; it receives the parameter maps built by the dynamic SQL handlers
	// and doService.
	private PortalPlugin netPlugin;
	
	// Plugin looked up under fus; every F-coded handler forwards its parameters here and reads a
	// ResultEntity back.
	private PortalPlugin fusPlugin;
	
	// Fills the three plugin fields from the BeanFactory by key; until this runs they are null and
	// any handler's plugin call would throw.
	public void init(){
		uctPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("uct");
		
		netPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("net");
		
		fusPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("fus");
	}
	
	// Checks the shared key, works out doCode, finds the matching handler and turns its return
	// value into the response.
	@Override
	public void doInvoke(HttpServletRequest request, HttpServletResponse response,String methodType) throws Exception {
		
		// userKeys carries the shared client key; handlers other than login remove it from their
		// parameter maps so it is not logged or forwarded.
		String clientCode = request.getParameter("userKeys");
		
		String client_to_pass = ConfigUtil.getInstance().findValueByKey("client_to_pass");
		
		log.info("client request url -->"+request.getRequestURI());
		
		// Only whether each key is present is logged, never its value.
		log.info("client request parameter [userKeys] present-->"+(null != clientCode));
		
		log.info("server unity_config [client_to_pass] present-->"+(null != client_to_pass));
		
		// The comparison ignores case; an empty or missing configured key rejects every request,
		// and a missing userKeys fails because equalsIgnoreCase returns false for null.
		if(StrUtil.isNull(client_to_pass) || !client_to_pass.equalsIgnoreCase(clientCode))
		{
			gotoErrorPage(request, response, "服务端userKeys身份验证失败");
			return ;
		}
		
		// A missing doCode becomes dymicSql; an explicit value such as F004 is used as given and
		// the URL prefix is then ignored.
		String doCode = StrUtil.doNull(request.getParameter("doCode"), "dymicSql");
		
		// For dymicSql the URI picks the handler, e.g. /client/info/x gives dymicSqlInfo,
		// /client/submit/ gives dymicSqlSubmit, /client/login/ gives login and /client/service/
		// gives doService, while /client/list/ keeps dymicSql and reaches dymicSqlList.
		if("dymicSql".equalsIgnoreCase(doCode))
		{
			String uri = request.getRequestURI();
			if(uri.indexOf("client/info/")!=-1)
			{
				doCode = "dymicSqlInfo";
			}else if(uri.indexOf("client/submit/")!=-1)
			{
				doCode = "dymicSqlSubmit";
			}else if(uri.indexOf("client/login/")!=-1)
			{
				doCode = "login";
			}else if(uri.indexOf("client/service/")!=-1)
			{
				doCode = "doService";
			}
		}
		
		// The base-class overload resolves the handler from doCode and the request method type;
		// null means nothing matched and leads to the error page.
		Method method = this.doInvoke(this.getClass(), request, response,methodType,doCode);
		
		if(null!=method){
			//直接走业务处理
			
			LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
			// Putting the user in the session before the call lets handlers and later requests
			// read it; an anonymous request leaves any existing loginUser attribute as it was.
			if(null != loginUser){										
				request.getSession().setAttribute("loginUser", loginUser);
			}
			
			// Handlers that already redirected to the login page return null, so nothing further
			// is written for them.
			Object obj = method.invoke(this, request, response);

			// Results that ToolsUtil.isEmpty reports as empty produce no body; others become JSON
			// and are written with the callback parameter, which may be absent.
			if(!ToolsUtil.isEmpty(obj)){// 有返回数据时输出JSON
				
				JSONObject json = JSONObject.fromObject(obj);
				
				outputJson(json.toString(), response, request.getParameter("callback"));
			}
		}else{
			gotoErrorPage(request, response,"请求方式有误或请求地址未定义");
		}
	}
	
	
	/**
	 * 动态接口处理
	 * 根据动态页面传入的参数进行组装后到映射的模型加载器加载造数据返回给页面
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="dymicSql",method="get")
	protected Object dymicSqlList(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		Map<String, String> params = getParameterMap(request);
		
		// Dropping the shared key keeps it out of the log line below and out of the map sent to
		// the net plugin.
		params.remove("userKeys");
		
		log.info("dymicSql"+"-params-->"+params);
		
		// These fixed entries send the request down the dynamic SQL path and ask for a list;
		// resultType falls back to objInfo when the caller gives none.
		params.put("doCode", "dymicSql");
		
		params.put("resultType",StrUtil.doNull(request.getParameter("resultType"), "objInfo"));
		
		params.put("resultObjType", "list");
		
		//对请求参数process
		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam",params,request,response);
							
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
						
		// A reported problem ends the request with an F-flag ResultMsg before the net plugin is
		// called.
		if(StrUtil.isNotNull(execptionMsg)){	
			ResultMsg msg = new ResultMsg("F",execptionMsg);
			return msg;
		}
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) netPlugin.doInvoke(request, response, params);
			
		// A null payload means failure, answered with flag F and the backend message; otherwise
		// getListData fills flag T, total and rows.
		if(null==entity.getEntity()){
			log.info("获取失败："+entity.getMessage());	
			resultMap.put("flag", "F");	
			resultMap.put("msg", entity.getMessage());
		}else{//加载页面数据
			
			getListData(entity,resultMap);
		}
		
		return resultMap;
	}
	
	
	// Runs a dynamic SQL write for a logged-in user; with no user it redirects to login and
	// returns null. The user's ename travels as loginUser_userEname, both setReqParam and
	// createInfo pre-processing run, and the reply carries the backend result as flag, its message
	// as msg and its payload as ids.
	@RequestMapping(value="dymicSqlSubmit",method="post")
	protected Object dymicSqlSubmit(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		String userEname="";
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		userEname=loginUser.getUserEname();
		
		Map<String, String> params = getParameterMap(request);
	
		params.remove("userKeys");
		
		log.info("dymicSqlSubmit"+"-params-->"+params);
		
		params.put("doCode", "dymicSql");
		
		params.put("resultType", "processSql");
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		params.put("loginUser_userEname", userEname);
		
		//对请求参数process
		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo",params,request,response);
		
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
							
		if(StrUtil.isNotNull(execptionMsg)){	
			ResultMsg msg = new ResultMsg("F",execptionMsg);
			return msg;
		}
		
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) netPlugin.doInvoke(request, response, params);
			
		// String.valueOf turns a null result or message into the text null rather than leaving the
		// key out.
		result.put("flag", String.valueOf(entity.getResult()));	
		result.put("msg", String.valueOf(entity.getMessage()));
		result.put("ids", entity.getEntity());	
		
		return result;
	}
	
	/**
	 * 业务处理 新增 更新 删除
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="doService",method="post")
	protected Object doService(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// Same flow as dymicSqlSubmit but without the login check or the loginUser_userEname
		// entry, so the backend gets no user name from this handler.
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
		
		log.info("doService"+"-params-->"+params);	
		
		params.put("doCode", "dymicSql");
		
		params.put("resultType", "processSql");
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		//对请求参数process
		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo",params,request,response);
		
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
							
		if(StrUtil.isNotNull(execptionMsg)){	
			ResultMsg msg = new ResultMsg("F",execptionMsg);
			return msg;
		}
		
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) netPlugin.doInvoke(request, response, params);
			
		result.put("flag", String.valueOf(entity.getResult()));	
		result.put("msg", String.valueOf(entity.getMessage()));
		result.put("ids", entity.getEntity());	
		
		return result;
	}

	/**
	 * 动态接口信息处理
	 * 根据动态页面传入的参数进行组装后到映射的模型加载器加载造数据返回给页面
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="dymicSqlInfo",method="get")
	protected Object dymicSqlInfo(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
		
		log.info("dymicSqlInfo"+"-params-->"+params);
		
		params.put("doCode", "dymicSql");
		
		params.put("resultType", StrUtil.doNull(request.getParameter("resultType"), "objInfo"));
		
		// resultObjType obj asks the backend for a single object instead of the list that
		// dymicSqlList requests.
		params.put("resultObjType", "obj");
		
		//对请求参数process
		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam",params,request,response);
							
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
						
		if(StrUtil.isNotNull(execptionMsg)){	
			ResultMsg msg = new ResultMsg("F",execptionMsg);
			return msg;
		}
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) netPlugin.doInvoke(request, response, params);
			
		// The payload itself becomes the response; a null or String payload is returned as an
		// F-flag ResultMsg carrying the backend message, and a null entity gives a generic
		// query-failure message.
		if(entity!=null){
			if(null==entity.getEntity()){
				log.info("获取失败："+entity.getMessage());	
				ResultMsg msg = new ResultMsg("F",entity.getMessage());
				return msg;
			}else{
				
				if(entity.getEntity() instanceof String){
					
					ResultMsg msg = new ResultMsg("F",entity.getMessage());
					return msg;
				}
			
				return entity.getEntity();
			}
		}		
		
		ResultMsg msg = new ResultMsg("F","接口查询失败！");
		return msg;
		
	}
	
	/**
	 * 用户登录
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="login",method="post")
	protected Object login(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		Map<String, String> params = getParameterMap(request);
		
		// Only parameter names are logged, keeping credential values out of the log.
		log.info("login"+"-params-->"+params.keySet());
		
		params.put("doCode", "U0001");
		
		//数据传递到服务端处理
		ResultMsg msg  = (ResultMsg) uctPlugin.doInvoke(request, response, params);
			
		result.put("flag",msg.getFlag());	
		result.put("msg",msg.getMsg());
		
		// On flag T the msg text is parsed as JSON and its tokenId used to fetch the LoginUser
		// from the user center, which is added to the result; any other flag returns just flag and
		// msg.
		if("T".equals(msg.getFlag())){
			JSONObject jb = JSONObject.fromObject(msg.getMsg());
						
			LoginUser loginUser=PBOSSOTools.getLoginUserFromUserCenter("",String.valueOf(jb.get("tokenId")));
			
			result.put("loginUser", loginUser);
		}
		
		log.info("登录结果："+JSONObject.fromObject(result));
		
		return result;
	}
	
	/**
	 * 三方钱包账号检测
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="F001",method="get")
	protected Object F001(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		// Every F-coded handler opens with this guard: without a logged-in user it redirects to
		// login and returns null, so doInvoke writes nothing.
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
				
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		// Defaults describe a communication failure and are replaced only when getResult equals
		// the text true.
		resultMap.put("flag", "F");	
		resultMap.put("msg", "钱包检测通信失败");
		
		String fundsOpen = "F";
		
		// Example: result true with a null payload gives flag F1 and the backend message, while a
		// non-null payload gives flag T and marks the wallet open.
		if("true".equals(entity.getResult())){//接口被正确访问
			if(null==entity.getEntity()){
				resultMap.put("flag", "F1");	
				resultMap.put("msg", entity.getMessage());	
			}else{
				resultMap.put("flag", "T");	
				resultMap.put("msg", "已开通钱包");
				fundsOpen = "T";
			}
		}
		
		// The session's fundsOpen is T only in the T case; every other outcome, including a
		// communication failure, stores F.
		request.getSession().setAttribute("fundsOpen", fundsOpen);
		
		return resultMap;
	}

	/**
	 * 三方钱包账号检测
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="F003",method="get")
	protected Object F003(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
				
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		resultMap.put("flag", "F");	
		resultMap.put("msg", "通信失败");
		
		String fundsOpen = "F";
		
		// The payload as text decides the outcome: a value StrUtil treats as present and not equal
		// to false gives flag T, anything else F1.
		if("true".equals(entity.getResult())){//接口被正确访问
			
			String rent = String.valueOf(entity.getEntity());
			
			if(StrUtil.isNotNull(rent) && !"false".equals(rent)){
				resultMap.put("flag", "T");	
				resultMap.put("msg", entity.getMessage());
				// This second put replaces the message stored just above, so msg ends up as the
				// payload text.
				resultMap.put("msg",rent);
			}else{
				resultMap.put("flag", "F1");	
				resultMap.put("msg", "此用户未开通钱包");
				fundsOpen = "T";
			}
		}
		
		return resultMap;
	}
	
	/**
	 * 账号余额查询
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="F004",method="get")
	protected Object F004(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
				
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		resultMap.put("flag", "F");	
		resultMap.put("msg", "钱包余额查询失败");
		
		// With result true, a null or false payload keeps flag F but takes the backend message;
		// otherwise flag T is returned with the payload itself, such as the balance, as msg.
		if("true".equals(entity.getResult())){//接口被正确访问
			if(null==entity.getEntity() || "false".equals(entity.getEntity().toString())){
				resultMap.put("msg", entity.getMessage());
			}else{
				resultMap.put("flag", "T");	
				resultMap.put("msg", entity.getEntity());
			}
		}
		
		return resultMap;
	}
	
	/**
	 * 钱包流水查询
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="F006",method="get")
	protected Object F006(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
				
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		// getResult is not checked here; a null or false payload only logs and leaves the map
		// empty, while any other payload goes through getListData for flag, total and rows.
		if(null==entity.getEntity() || "false".equals(entity.getEntity().toString())){
			log.info("获取失败："+entity.getMessage());	
		}else{//加载页面数据
			getListData(entity,resultMap);
		}
		
		return resultMap;
	}
	
	/**
	 * 钱包流水查询
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="F009",method="get")
	protected Object F009(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
				
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		// Handled exactly as in F006: failure leaves an empty map, success fills flag, total and
		// rows.
		if(null==entity.getEntity() || "false".equals(entity.getEntity().toString())){
			log.info("获取失败："+entity.getMessage());	
		}else{//加载页面数据
			getListData(entity,resultMap);
		}
		
		return resultMap;
	}
	
	/**
	 * 三方钱包账号登录
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="F002",method="post")
	protected Object F002(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
				
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("flag", "F");	
		resultMap.put("msg", "钱包检测通信失败");
		
		// On success the session gets fundsLogin T and the payload as fundsUser, the same
		// attributes F008 sets after its password check.
		if("true".equals(entity.getResult())){
			if(null==entity.getEntity() || "false".equals(entity.getEntity().toString())){
				resultMap.put("msg", entity.getMessage());
			}else{
				resultMap.put("flag", "T");	
				resultMap.put("msg", entity.getMessage());
				
				request.getSession().setAttribute("fundsLogin", "T");
				request.getSession().setAttribute("fundsUser", entity.getEntity());
			}
		}
		
		return resultMap;
	}
	
	/**
	 * 申请转账操作
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="F005",method="post")
	protected Object F005(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
				
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		resultMap.put("flag", "F");	
		resultMap.put("msg", "操作失败");
		
		// Success here is judged by the payload text being true, not by getResult.
		if("true".equals(String.valueOf(entity.getEntity()))){
			resultMap.put("flag", "T");	
			resultMap.put("msg", "操作成功");
		}else{//余额不足
			// A backend message containing F005 turns the reply into an insufficient-balance
			// message; other failures keep the generic one.
			if(entity.getMessage().indexOf("F005") > -1){
				resultMap.put("msg", "可操作余额不足");
			}
		}
		
		return resultMap;
	}
	
	/**
	 * 钱包登录口令校验
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="F008",method="post")
	protected Object F008(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		LoginUser loginUser =getLoginUser(request, response);//获取具体登录用户								
		if(null == loginUser){										
			//如果没有登录时转入登录页面	
			gotoLogin(request,response,"请先登录后再进行此操作");
			return null;
		}
		
		Map<String, String> params = getParameterMap(request);
		
		params.remove("userKeys");
				
		//数据传递到服务端处理
		ResultEntity entity  = (ResultEntity) fusPlugin.doInvoke(request, response, params);
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		resultMap.put("flag", "F");	
		resultMap.put("msg", "登录口令校验失败");
		
		if("true".equals(entity.getResult())){
			log.info("资金账号登录口令校验结果："+entity.getMessage());
			// Success needs both a payload other than false and a backend message containing F000;
			// only then are fundsLogin and fundsUser stored and flag T returned.
			if(!"false".equals(entity.getEntity().toString()) && entity.getMessage().indexOf("F000") > -1){
				request.getSession().setAttribute("fundsLogin", "T");
				request.getSession().setAttribute("fundsUser", entity.getEntity());
				
				resultMap.put("flag", "T");	
				resultMap.put("msg", "钱包登录成功");
			}
		}
		
		return resultMap;
	}
	
	
	// Sets flag T, then takes total and rows from a Page (its count and page objects) or from a
	// List (its size and the list itself), e.g. a three-item list gives total 3; any other payload
	// type fails the List cast.
	private void getListData(ResultEntity entity,Map<String, Object> data){
		
		data.put("flag", "T");																												
		if (entity.getEntity() instanceof Page<?>) {			
			Page page = (Page) entity.getEntity();													
			data.put("total", page.getCount());
			data.put("rows",page.getPageObjects());			
		}else{
			List list = (List) entity.getEntity();					
			data.put("total", list.size());
			data.put("rows",list);
		}	
	}
}
