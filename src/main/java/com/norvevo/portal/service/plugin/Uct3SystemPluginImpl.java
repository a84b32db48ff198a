/*
 * Routes portal requests for user accounts by a doCode read from the request parameter or, failing
 * that, from the params map. Login, logout, registration, profile and password changes and
 * password recovery are handled here. They call the single sign-on RPC service or the user core
 * client, then write cookies and session attributes and send log events. Audit, department and
 * configuration codes are forwarded with a copy of params to named RPC services. Codes without a
 * case fall to userAdmin, which reads the code again and sends user, role, act and data-permission
 * actions to the uct protocol client. Login sets the tokenId and loginUser session attributes and
 * the _uc.sso cookie, getLoginUser rebuilds loginUser from the cookies, and logout clears them.
 */
package com.norvevo.portal.service.plugin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.client.LogClient;
import com.norvevo.client.UctCoreClient;
import com.norvevo.client.UctProtoclClient;
import com.norvevo.license.validator.TeaUtil;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.SendService;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.enums.UserMethodEnum;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.User;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-request state beyond the logger; each method works only on the request, response,
 * params and session passed to it, and the plugin is registered under the name uct through the
 * AnntationBean annotation.
 */
@AnntationBean(name="uct")
public class Uct3SystemPluginImpl implements PortalPlugin
{

	
	  private Logger log = LoggerFactory.getLogger(Uct3SystemPluginImpl.class);
	/**
	 * 处理参数
	 * 
	 */
	@Override
    @SuppressWarnings("unchecked")
	public Object doInvoke(HttpServletRequest request,
			HttpServletResponse response,
			Map<String, String> params) 
	{
		// The request parameter wins; the params map is read only when StrUtil.isNull finds the
		// parameter null or blank.
		String doCode = request.getParameter("doCode");
		if(StrUtil.isNull(doCode)){
			doCode = params.get("doCode");
		}
		// A separate Object-valued map is filled for the RPC and reflective clients, so the
		// String-typed params map is never handed to them directly.
		Map<String,Object> doParams = new HashMap<String,Object>();
		ResultMsg msg = null;
		// Cases that set msg break to the shared return at the end of the method; all other cases
		// return their own result directly.
		switch(UserMethodEnum.getName(doCode))
		{
			// Both login codes share one handler, so both require username and password in params.
			case loginNoCode:
			case login://登陆操作
				msg = login(request,response,params);
				break;
			case regUser:
			case regUserMailCode:
				msg = regUser(request,response,params);
				break;
			case editUser:
				msg = editUser(request, response, params);
				break;
			case FindPwd:
				msg = findPwd(request, response, params);
				break;
			case editPwd:
				msg = editUserPwd(request, response, params);
				break;
			// Only refreshes the session's loginUser; msg stays null, so the caller receives null
			// for this code.
			case loginUser:
				getLoginUser(request);
				break;
			case userInfo:
				return getUserInfo(request,params);
			case isExist:
				return isExist(request,params);
			case logout:
				msg = logout(request, response, params);
				break;
			case userList:
				doParams.putAll(params);
				return UctCoreClient.searchUserByReflect(doParams);

			// The three audit codes pass the copied params to the audit RPC service under the same
			// method name, using connection info looked up under audit.
			case logModelList://操作记录信息
				doParams.putAll(params);
				return LoadRpcService.service().doServiceClient("auditService","logModelList",doParams,PortalPubFactory.getInstance().getRpcInfo("audit"));
			case logOperationList:
				doParams.putAll(params);
				return LoadRpcService.service().doServiceClient("auditService","logOperationList",doParams,PortalPubFactory.getInstance().getRpcInfo("audit"));
			case viewLogDetail://记录详情
				doParams.putAll(params);
				return LoadRpcService.service().doServiceClient("auditService","viewLogDetail",doParams,PortalPubFactory.getInstance().getRpcInfo("audit"));
			case deptInfo://获取单位的信息
				doParams.putAll(params);
				return LoadRpcService.service().doServiceClient("uctService","deptEntity",doParams,PortalPubFactory.getInstance().getRpcInfo("uct"));

			case logExecute:
			{
				doParams.putAll(params);
				String methodKey = "logExecute";
				// The comparison ignores case, so exeType MODELDETAILLIST also selects
				// logModelDetailList; a missing or other exeType keeps logExecute.
				if("modelDetailList".equalsIgnoreCase(params.get("exeType")))
				{
					methodKey = "logModelDetailList";
				}
				return LoadRpcService.service().doServiceClient("auditService",methodKey,doParams,PortalPubFactory.getInstance().getRpcInfo("audit"));
			}
			case configCopy:
				doParams.putAll(params);
				return LoadRpcService.service().doServiceClient("rpcService","configAction",doParams,PortalPubFactory.getInstance().getRpcInfo("rpc"));
			// Receives the original params map, which userAdmin then changes by adding method and
			// login-user keys.
			default:
				return userAdmin(params,request);
		}
			return msg;
	}
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object userAdmin(Map params,HttpServletRequest request)
	{
		// A missing PathAttr0 attribute becomes the text null through String.valueOf, not a null
		// reference; StrUtil.doNull then chooses between it and the doCode parameter.
		String doCode = String.valueOf(request.getAttribute("PathAttr0"));
		doCode = StrUtil.doNull(doCode, request.getParameter("doCode"));
		Object obj = null;
		ResultEntity entity = null;
		//获取用户的信息
		LoginUser loginUser = PortalPubFactory.getInstance().getLoginUser(request);
		// Only this step checks loginUser for null; the branches below that read its fields expect
		// a logged-in user.
		if(null != loginUser){
				params.put("createUser", loginUser.getUserEname());
		}
		//保存用户信息
		if("saveUser".equalsIgnoreCase(doCode)){
			ResultMsg msg = new ResultMsg("F","操作失败");
			params.put("method", "save");
			entity = UctProtoclClient.getInstance().doService("uctService","userAction",params);
			// The save counts as done when the returned entity reads true or T in any case;
			// otherwise the failure message carries the service's message.
			if("true".equalsIgnoreCase(String.valueOf(entity.getEntity()))
					|| "T".equalsIgnoreCase(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T", entity.getMessage());
			}else{
				msg.setMsg(entity.getMessage());
			}
			return msg;
		}
		//删除用户信息
		else if("delUser".equalsIgnoreCase(doCode)){
			ResultMsg msg = new ResultMsg("F","操作失败");
			params.put("method", "delete");
			entity = UctProtoclClient.getInstance().doService("uctService","userAction",params);
			// Here only T in any case counts as success; an entity reading true leads to the
			// failure path.
			if("T".equalsIgnoreCase(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T", "操作成功");
			}else{
				msg.setMsg(entity.getMessage());
			}
			return msg;
		}//获取当前用户的角色列表
		else if("userRoleData".equalsIgnoreCase(doCode)){
			// The role lookup is scoped by the caller's organisation and system flag.
			params.put("userOrgId", loginUser.getOrgId());
			params.put("sysFlag", loginUser.getSysFlag());
			params.put("method", "userRoleData");
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			Map map = (Map) entity.getEntity();
			// Fallback: for sysFlag 0 with no result or a total of 0, roles are searched directly
			// by user name; for example total 0 and sysFlag 0 triggers the search, while sysFlag 1
			// returns the service map as is.
			if("0".equals(loginUser.getSysFlag()) && (null == map || "0".equals(String.valueOf(map.get("total"))))){
				Map<String,Object> param = new HashMap<String,Object>();
				param.put("userEname", loginUser.getUserEname());
				ResultEntity entity2 = UctCoreClient.searchRoleByReflect(param);
				List<Role> roles = null;
				Map mapo = new HashMap();
				// On a successful search the role list is also kept in the session as
				// loginUserRoles and returned as total and rows; if the search fails, an empty map
				// is returned.
				if("true".equals(entity2.getResult()) && !ToolsUtil.isEmpty(entity2.getEntity())){
					request.getSession().setAttribute("loginUserRoles", entity2.getEntity());
					roles = (List<Role>) entity2.getEntity();
					mapo.put("total", roles.size());
					mapo.put("rows", roles);
				}
				return mapo;
			}else{
				return map;
			}
		}//用户管理中待分配的角色
		else if("roleToUser".equalsIgnoreCase(doCode)){
			params.put("method", "roleToUser");
			params.put("sysFlag", loginUser.getSysFlag());
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			ResultMsg msg = new ResultMsg("F","操作失败");
			// Success here needs the entity to read true; a T result goes to the failure path.
			if("true".equalsIgnoreCase(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T", "操作成功");
			}else{
				msg.setMsg(entity.getMessage());
			}
			return msg;
		}//用户已分配角色
		else if("userRightRoleData".equalsIgnoreCase(doCode)){
			params.put("method", "userRightRoleData");
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			// Returned as the service payload through obj at the end of the method.
			obj = entity.getEntity();
		}//获取用户数据范围
		else if("userRightOrgData".equalsIgnoreCase(doCode)){
			params.put("method", "userRightOrgData");
			// Scopes the result by the login user's organisation and data organisation ids, and
			// asks for JSON through ParamType.
			params.put("userOrgId", loginUser.getOrgId());
			params.put("nowOrgIds",loginUser.getDataOrgIds());
			params.put("sysFlag", loginUser.getSysFlag());
			params.put("ParamType","json");
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			obj = entity.getEntity();
		}//数据权限赋予
		else if("userDataGive".equalsIgnoreCase(doCode)){
			params.put("method", "userDataGive");
			ResultMsg msg = new ResultMsg("F","操作失败");
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			if("true".equalsIgnoreCase(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T", "操作成功");
			}else{
				msg.setMsg(entity.getMessage());
			}
			return msg;
		}//用户的操作赋权
		else if("authorizeAct".equalsIgnoreCase(doCode)){
			params.put("method", "authorizeAct");
			ResultMsg msg = new ResultMsg("F","操作失败");
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			// The service call above runs first; when ifIus is true, the cached act URLs for the
			// iusId are cleared whatever the service returned, and msg is replaced again below.
			if("true".equalsIgnoreCase(String.valueOf(params.get("ifIus")))){
				msg = new ResultMsg("T", "操作成功");
				String objType = String.valueOf(params.get("objType"));
				// The iusId comes from uctActIus.iusId, or from uctActIus.w_iusId when the first
				// is null per StrUtil.doNull.
				String iusId = StrUtil.doNull(String.valueOf(params.get("uctActIus.iusId"))
						,String.valueOf(params.get("uctActIus.w_iusId")));
				if(StrUtil.isNotNull(objType) && StrUtil.isNotNull(iusId)){
					// For example iusId 42 gives the key act_ius_42, removed both from the local
					// ius_port cache and from the act_ius_ports entry in Redis.
					String cacheKey = "act_ius_"+iusId;
					BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("ius_port",600);
					//清除用户的操作URl缓存key
					oscache.remove(cacheKey);
					//清除redis中的缓存数据
					JedisSsoUtil.getInstance().delCacheNameForValue("act_ius_ports",cacheKey);
				}
			}
			// This outcome decides the final message, so a failed service call still reports
			// failure after the caches were cleared.
			if("true".equalsIgnoreCase(String.valueOf(entity.getEntity()))
					|| "T".equalsIgnoreCase(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T", "操作成功");
			}else{
				msg.setMsg(entity.getMessage());
			}
			return msg;
		}//获取用户部门权限
		else if("userRightDeptData".equalsIgnoreCase(doCode)){
			params.put("method", "userRightDeptData");
			// Limits the result to the login user's data department ids.
			params.put("nowDeptIds", loginUser.getDataDeptIds());
			params.put("sysFlag", loginUser.getSysFlag());
			params.put("ParamType","json");
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			obj = entity.getEntity();
		}
		else if("roleActData".equals(doCode)){
			params.put("nowOrgId", loginUser.getOrgId());
			//用户角色等级
			params.put("nowSysUser", loginUser.getSysFlag());
			//获取角色
			params.put("method", "roleActData");
			params.put("ParamType","json");
			//用户角色权限赋予列表
			entity = UctProtoclClient.getInstance().doService("uctService","roleAction",params);
			obj = entity.getEntity();
		}
		else if("saveAct".equalsIgnoreCase(doCode)){
			ResultMsg msg = new ResultMsg("F","操作失败");
			params.put("method", "save");
			params.put("createUser", loginUser.getUserEname());
			// reqIp is this server's local address from PortalPubFactory, not the client's
			// address.
			params.put("reqIp",PortalPubFactory.getLocalIp());
			entity = UctProtoclClient.getInstance().doService("uctService","actAction",params);
			if("true".equalsIgnoreCase(String.valueOf(entity.getEntity()))
					|| "T".equalsIgnoreCase(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T", "操作成功");
			}else{
				msg.setMsg(entity.getMessage());
			}
			return msg;
		}else if("delAct".equalsIgnoreCase(doCode)){
			ResultMsg msg = new ResultMsg("F","操作失败");
			params.put("method", "delete");
			params.put("createUser", loginUser.getUserEname());
			params.put("reqIp",PortalPubFactory.getLocalIp());
			// Delete uses the same actAction service as save, told apart only by the method value.
			entity = UctProtoclClient.getInstance().doService("uctService","actAction",params);
			if("true".equalsIgnoreCase(String.valueOf(entity.getEntity()))
					|| "T".equalsIgnoreCase(String.valueOf(entity.getEntity()))){
				msg = new ResultMsg("T", "操作成功");
			}else{
				msg.setMsg(entity.getMessage());
			}
			return msg;
		}else if("treeAct".equalsIgnoreCase(doCode)){
			params.put("method", "tree");
			params.put("ParamType","json");
			entity = UctProtoclClient.getInstance().doService("uctService","actAction",params);
			obj = entity.getEntity();
		}else if("actInfo".equalsIgnoreCase(doCode)){
			params.put("method", "byId");
			entity = UctProtoclClient.getInstance().doService("uctService","actAction",params);
			// Returns the whole ResultEntity, not only its payload as the tree and rights branches
			// do.
			return entity;
		}else if("userRightAct".equalsIgnoreCase(doCode)){
			params.put("method", "userRightAct");
			params.put("ParamType","json");
			// A sysFlag other than 1 scopes the rights by the user's department and organisation;
			// sysFlag 1 sends neither key.
			if(!"1".equalsIgnoreCase(loginUser.getSysFlag())){
				params.put("nowDeptId", loginUser.getDeptId());
				params.put("userOrgId", loginUser.getOrgId());
			}
			
			params.put("sysFlag", loginUser.getSysFlag());
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			obj = entity.getEntity();
		}else if("userRightAll".equalsIgnoreCase(doCode)){
			params.put("method", "userRightAll");
			entity = UctProtoclClient.getInstance().doService("uctService","userActsAction",params);
			obj = entity.getEntity();
		}
		// Codes matching no branch return null.
		return obj;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object getUserInfo(HttpServletRequest request,Map<String,String> params)
	{
		// A non-empty userId takes precedence; otherwise the lookup uses userEname, which may be
		// the empty string.
		String username = StrUtil.doNull(params.get("userEname"), "");
		String userId = StrUtil.doNull(params.get("userId"), "");
		ResultEntity entity = null;
		if(StrUtil.isNull(userId)){			
			entity = UctCoreClient.getUserByProperty("userEname", username);
		}else{
			entity = UctCoreClient.getUserByProperty("userId", userId);
		}
		// Returns the user payload only when the call reports true with a non-empty entity;
		// otherwise null.
		if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity())){		
			
			return entity.getEntity();
		}
		return null;
	}
	
	private void getLoginUser(HttpServletRequest request)
	{
		// Acts only when the session has no loginUser, so an existing one is never replaced here.
		if(null == request.getSession().getAttribute("loginUser"))
		{
			String cookieValue = PassportHelper.getInstance().getCurrCookie(request);
			if(StrUtil.isNull(cookieValue))
			{
				request.getSession().removeAttribute("loginUser");
			}
			else
			{
				try {
					// Both the token cookie and _uc.sso must be present, but the LoginUser is
					// built from the token cookie value alone; _uc.sso is only checked for being
					// non-empty.
					String value = PassportHelper.getInstance().getCurrCookie(request, "_uc.sso");
					if(StrUtil.isNotNull(value))
					{
						LoginUser loginUser = PBOSSOTools.getLoginUser(cookieValue);
						if(null != loginUser){
							request.getSession().setAttribute("loginUser", loginUser);
						}
					}
				} catch (Exception e) {}
			}
		}		
	}
	/**
	 * 登陆
	 * @param request
	 * @param response
	 * @param params
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ResultMsg login(HttpServletRequest request,
			HttpServletResponse response,
			Map<String, String> params){
		ResultMsg msg = new ResultMsg("F","登录失败");
		Map<String,Object> maps = new HashMap<String,Object>();
		// Both fields must be non-blank before any RPC call is made.
		if(StrUtil.isNull(params.get("username")) || StrUtil.isNull(params.get("password"))){
			msg = new ResultMsg("F", "用户名或密码不能为空");
		}else{
			String sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
			maps.put("userEname", params.get("username"));
			//获取用户IP
			maps.put("Client-IP", StrUtil.doNull(params.get("Client-IP"), RequestTools.getIp(request)));
			maps.put("userPass", params.get("password"));
			maps.put("sysEname", sysEname);
			maps.put("addressIP", maps.get("Client-IP"));
			//调用RPC的登录接口
			ResultEntity entity = LoadRpcService.service().doServiceClient("ssoService", 
					"outSideSocketLoginService", maps,PortalPubFactory.getInstance().getRpcInfo("sso"));
			// If the RPC reports failure or an empty entity, the generic login failure message is
			// returned.
			if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity()))
			{
				// A String entity means the login was refused and the service message explains
				// why; a non-String entity is taken to be the Token.
				if(entity.getEntity()  instanceof String){
					String userMsg = String.valueOf(entity.getMessage());
					log.error("portal登录提示：" + userMsg);
					// The service message is mapped in order: a disabled-account message becomes a
					// pending-review notice, one mentioning deletion becomes a closed-account
					// notice, the three exact credential messages become one generic message, and
					// any other text is shown as is.
					if(userMsg.indexOf("用户已停用")> -1){
						msg = new ResultMsg("F", "您的账户正在审核，请耐心等待！");
					}else if(userMsg.indexOf("删除")> -1){
						msg = new ResultMsg("F", "您的账户已关闭登录操作，请联系管理人员！");
					}
					else if(!("密码错误".equals(userMsg) || "用户不存在".equals(userMsg) || "登录信息有误".equals(userMsg))){
						msg = new ResultMsg("F", userMsg);
					}else{
						msg = new ResultMsg("F", "用户登录信息有误");
					}
				}else{
					Token token = (Token) entity.getEntity();
					// The cookie named by the cookieName setting holds the token id and _uc.sso
					// holds the user id; both use path / and max age -1, so they last until the
					// browser closes.
					Cookie cookie = new Cookie(ConfigUtil.getInstance().findValueByKey("cookieName"), token.getTokenId());
					cookie.setPath("/");
					//浏览器关闭即失效
					cookie.setMaxAge(-1);
					Cookie ucsso = new Cookie("_uc.sso", token.getUserId());
					ucsso.setPath("/");
					ucsso.setMaxAge(-1);
					
					response.addCookie(cookie);
					response.addCookie(ucsso);
					// The old loginUser is dropped so getLoginUser rebuilds it from the new
					// cookies, and tokenId is replaced with the new token.
					request.getSession().removeAttribute("loginUser");
					request.getSession().removeAttribute("tokenId");
					//给session赋值操作
					request.getSession().setAttribute("tokenId", token.getTokenId());
					log.info("[" + params.get("username") + "]" + "登录成功！");
					
					//序列化排除字段
					JsonConfig jc = new JsonConfig();
					String[] config = { "loginInfo" };
					// The loginInfo property is left out of the JSON sent back to the client.
					jc.setExcludes(config);
					//用户对象解密判断
					String email = token.getEmail();
					String mobile = token.getMobile();
					String userEname = token.getUserEname(); 
					// Email and mobile are decrypted only when present and otherwise set to the
					// empty string; the user name is always decrypted, and the token is returned
					// as JSON in the success message.
					token.setEmail(StrUtil.isNull(email) ? "": DesUtils.getInstance().decrypt(email));
					token.setMobile(StrUtil.isNull(mobile) ? "": DesUtils.getInstance().decrypt(mobile));
					token.setUserEname(DesUtils.getInstance().decrypt(userEname));
					msg = new ResultMsg("T", JSONObject.fromObject(token, jc).toString());
					
					//定义登录成功后的一些通知信息
					Map<String,Object> logMap = new HashMap<String,Object>();
					logMap.put("logOperationType", "login");
					logMap.put("logClassName", User.class.getName());
					logMap.put("logIp",maps.get("Client-IP"));
					// The login log event uses the decrypted user name set just above.
					logMap.put("log_userEname", token.getUserEname());
					log.info("登录成功日志：" + logMap);
					LogClient.getInstance().execute(logMap);
				}
			}
		}
		return msg;
	}
	
	/**
	 * 退出登录操作
	 * @param request
	 * @param response
	 * @param params
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ResultMsg logout(HttpServletRequest request,
			HttpServletResponse response,
			Map params)
	{
		ResultMsg msg = new ResultMsg("F", "退出失败");
		String tokenCookie = PassportHelper.getInstance().getCurrCookie(request);
		//登录时写入的_uc.sso cookie值
		String value = PassportHelper.getInstance().getCurrCookie(request, "_uc.sso");
		// The _uc.sso value, which login fills with the token's user id, is sent to the service as
		// userEname.
		String userEname = value;
		// A null params map is replaced so the keys below can be added.
		if(null == params){
			params = new HashMap();
		}
		params.put("tokenId", tokenCookie);
		params.put("userEname", userEname);
		String sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
		params.put("sysEname", sysEname);
		params.put("sysAccreditip", request.getRemoteAddr());
		//调用RPC的退出接口
		ResultEntity entity = LoadRpcService.service().doServiceClient("ssoService", 
				"logout", params, PortalPubFactory.getInstance().getRpcInfo("sso"));
		if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity()))
		{
			
			Map<String,Object> logMap = new HashMap<String, Object>();
			// loginUser is read before clearLoginInfo, which removes every session attribute.
			LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
			if(null != loginUser){
				logMap.put("log_userEname", loginUser.getUserEname());
			}
			this.clearLoginInfo(request, response);
			msg = new ResultMsg("T", "退出成功");
			logMap.put("logOperationType", "logout");
			logMap.put("logClassName", User.class.getName());
			//记录本机IP地址
			logMap.put("logIp", PortalPubFactory.getLocalIp());
			//规定日志记录
			LogClient.getInstance().execute(logMap);
		}
		return msg;
	}
	/**
	 * 退出登陆后清空session，cookie的信息
	 */
	private void clearLoginInfo(HttpServletRequest request,HttpServletResponse response) 
	{
		// With no cookies, getCookies returns null, the loop throws, and the catch lets the
		// session clearing below still run.
		javax.servlet.http.Cookie[] cookies=request.getCookies();
		try
		{
			for(int i=0;i<cookies.length;i++){
				// Each cookie is replaced by one with the same name, a null value, max age 0 and
				// path /, which tells the browser to delete it.
				javax.servlet.http.Cookie  cookie=new javax.servlet.http.Cookie(cookies[i].getName(),null);
				cookie.setMaxAge(0);
				cookie.setPath("/");
				response.addCookie(cookie);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		@SuppressWarnings("rawtypes")
		ArrayList			lst=new ArrayList();
		@SuppressWarnings("rawtypes")
		Enumeration			enumer=request.getSession().getAttributeNames();
		// Names are copied into a list first so that attributes are not removed while the
		// session's name enumeration is still being read.
		while(enumer.hasMoreElements()){lst.add(enumer.nextElement());}
		for(int i=0;i<lst.size();i++){request.getSession().removeAttribute(lst.get(i).toString());}
	}
	
	
	/**
	 * 注册会员
	 * @param request
	 * @param response
	 * @param params
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ResultMsg regUser(HttpServletRequest request,
			HttpServletResponse response,
			Map<String, String> params)
	{
		ResultMsg msg = new ResultMsg("F", "注册失败");
		// Checks run in order and only the first failure is reported; for example password a with
		// password2 b gives the mismatch message.
		if(StrUtil.isNull(params.get("username"))){
			 msg = new ResultMsg("F", "用户名不能为空");
		}else if(StrUtil.isNull(params.get("password"))){
			msg = new ResultMsg("F", "密码不能为空");
		}else if(StrUtil.isNull(params.get("password2"))){
			msg = new ResultMsg("F", "密码不能为空");
		}else if(!params.get("password").equals(params.get("password2"))){
			msg = new ResultMsg("F", "两次密码不一致");
		}else if(StrUtil.isNull(params.get("realname"))){
			msg = new ResultMsg("F", "真实姓名不能为空");
		}else{
			try {
				ResultEntity entity = null;
				Map<String,Object> map = new HashMap<String,Object>();
				// The real name is URL-decoded as UTF-8, so a plus sign becomes a space.
				String realname = URLDecoder.decode(params.get("realname"),"UTF-8");
				map.put("userEname", params.get("username"));
				map.put("userPass", params.get("password"));
				map.put("userCname", realname);
				if(ToolsUtil.isNotNull(params.get("email"))){
					map.put("email", params.get("email"));  
				}
				if(ToolsUtil.isNotNull(params.get("mobile"))){
					map.put("mobile", params.get("mobile"));
				}
				String isok = "注册成功";
			    ConfigUtil.getInstance().findValueByKey("mail_start");
			    //IP
			    String reqIp = RequestTools.getIp(request);
			    //放入IP
			    map.put("Client-IP", reqIp);
			    //判断是否存在单位的信息
			    if(ToolsUtil.isNull(params.get("orgename")))
			    {
					//获取系统简称
					String sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
				// Without orgename, the user self-registers through the SSO userOwRegService,
				// using the sysEname setting.
				map.put("sysEname", sysEname);
				entity = LoadRpcService.service().doServiceClient("ssoService", 
						"userOwRegService", map,PortalPubFactory.getInstance().getRpcInfo("sso"));
			    }
			    else
			    {
			    	//UTF-8转码
					String orgcname = params.get("orgcname");
					//判断是否为空
					if(StrUtil.isNotEmpty(orgcname)){
						orgcname = URLDecoder.decode(orgcname,"UTF-8");
					}
			    	
					// With orgename, the sys_ename setting is used, and the user is saved directly
					// through the user core client.
					String sysEname = ConfigUtil.getInstance().findValueByKey("sys_ename");
			    	map.put("sysEname", sysEname);
			    	//用户类型、完整路径和状态只由管理用户指定，自助注册时不取
			    	LoginUser operator = PortalPubFactory.getInstance().getLoginUser(request);
			    	// Only a logged-in operator whose userType is manager may set the user type,
			    	// full path and status; for anyone else those params are ignored.
			    	boolean manager = null != operator && "manager".equals(operator.getUserType());
			    	if(manager && ToolsUtil.isNotNull(params.get("usertype"))){
			    		map.put("userType", params.get("usertype"));
			    	}
			    	if(ToolsUtil.isNotNull(params.get("phone"))){
			    		map.put("phone", params.get("phone"));
			    	}
			    	map.put("orgEname", params.get("orgename"));
			    	// Presence is checked on the raw orgcname param, but the decoded value is
			    	// stored.
			    	if(ToolsUtil.isNotNull(params.get("orgcname"))){
			    		map.put("orgCname", orgcname);
			    	}
			    	if(ToolsUtil.isNotNull(params.get("company"))){
			    		map.put("company", params.get("company"));
			    	}
			    	//性别
					if(ToolsUtil.isNotNull(params.get("usersex"))){
			    		map.put("userSex", params.get("usersex"));
			    	}
					//完整路径
					if(manager && ToolsUtil.isNotNull(params.get("actFullEname"))){
						map.put("actFullEname", params.get("actFullEname"));
					}
					//状态
					if(manager && !StrUtil.isNull(params.get("userstatus"))){
						map.put("userStatus", params.get("userstatus"));
					}
					if(!StrUtil.isNull(params.get("province"))){
						map.put("province", params.get("province"));
					}
					if(!StrUtil.isNull(params.get("city"))){
						map.put("city", params.get("city"));
					}
					entity = UctCoreClient.saveUserInfo(map);
			    }
				//判断是否成功
			    if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity())){
			    	// The new user id is taken from the entity and used to grant the member role.
			    	String userId = String.valueOf(entity.getEntity());
			    	//对用户进行默认的授权信息
			    	Map<String,Object> actMap = new HashMap<String,Object>();
			    	actMap.put("userId", userId);
			    	actMap.put("userEname", params.get("username"));
			    	actMap.put("roleEname", "member");
			    	// The grant result is only logged; the registration still reports success if
			    	// the grant fails.
			    	entity = UctCoreClient.grantActToUser(actMap);
			    	log.error("网站注册时，统一授权为会员角色：" + JSONObject.fromObject(entity));
			    	//注册成功后设置日志的信息
			    	map.put("userId", userId);//添加用户的owid
			    	// logInfo removes userPass before the map is sent to the log client.
			    	logInfo("save", reqIp, params.get("username"), map);
					msg = new ResultMsg("T", isok);
				}else{
					// The service message is used when present, otherwise the default failure
					// text.
					msg = new ResultMsg("F", StrUtil.doNull(entity.getMessage(), "注册失败"));
				}
			} 
			catch (Exception ex) 
			{
				// An exception, for example from URL decoding, leaves msg at the generic
				// registration failure.
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
		}
		
		return msg;
	}
	/**
	 * 注册信息记录
	 */
	private void logInfo(String logType,
			String logIp,String userEname,
			Map<String,Object> map)
	{
		//保存完成后继续发送日志消息
		Map<String,Object> logMap = new HashMap<String,Object>();
		logMap.put("logType", logType);
		logMap.put("logClassName", User.class.getName());
		logMap.put("logIp", logIp);
		logMap.put("log_userEname", userEname);
		// The caller's map is merged after the fixed keys, so its entries with the same names
		// overwrite them; userPass is removed after the merge.
		logMap.putAll(map);
		//密码不写入日志
		logMap.remove("userPass");
		//规定日志记录
		LogClient.getInstance().execute(logMap);
	}
	
	/**
	 * 修改用户信息
	 * @param request
	 * @param response
	 * @param params
	 * @return
	 */
	private ResultMsg editUser(HttpServletRequest request,
			HttpServletResponse response,
			Map<String, String> params) 
	{
		ResultMsg msg = new ResultMsg("F", "信息修改失败");
		//只修改登录用户自己的信息
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
		if(null == loginUser){
			return msg;
		}
		String username = loginUser.getUserEname();
		String realname = StrUtil.doNull(params.get("realname"), "");
		String password = StrUtil.doNull(params.get("password"), "");
		String email = StrUtil.doNull(params.get("email"), "");
		// checkUserPass defaults to 0, and the password checks and password change happen only
		// when it is 1.
		String checkUserPass = StrUtil.doNull(params.get("checkUserPass"), "0");
		
		try {
			if("1".equals(checkUserPass)){
				String password2 = StrUtil.doNull(params.get("password2"), "");
				String oldpassword = StrUtil.doNull(params.get("oldpassword"), "");
				//判断密码是否一致
				if(!password.equals(password2)){
					msg = new ResultMsg("F", "两次密码输入不一致");
					return msg;
				}
				
				if(StrUtil.isNull(oldpassword)){
					msg = new ResultMsg("F", "旧密码不能为空");
					return msg;
				}
				
				//验证旧密码与现在的登录密码是否一致
				if(!oldpassword.equals(loginUser.getUserPass())){
					msg = new ResultMsg("F", "旧密码输入的不正确");
					return msg;
				}
			}
			
			Map<String, Object> map = new HashMap<String, Object>();
			//获取用户IP
			map.put("Client-IP", StrUtil.doNull(params.get("Client-IP"), RequestTools.getIp(request)));
			map.put("userId", loginUser.getUserId());
			if(StrUtil.isNotNull(username)){
				map.put("userEname", username);
			}
			if(StrUtil.isNotNull(realname)){
				map.put("userCname", realname);
			}
			if("1".equals(checkUserPass)){
				// An empty new password is rejected only at this point, after the confirmation and
				// old-password checks have passed.
				if(StrUtil.isNull(password)){
					msg = new ResultMsg("F", "密码不能为空");
					return msg;
				}
				map.put("userPass", password);
			}
			
			if(StrUtil.isNotNull(email)){
				map.put("email", email);
			}
			if(StrUtil.isNotNull(params.get("phone"))){
				map.put("phone", params.get("phone"));
			}
			if(StrUtil.isNotNull(params.get("mobile"))){
				map.put("mobile", params.get("mobile"));
			}
			if(StrUtil.isNotNull(params.get("userRemark"))){
				map.put("userRemark", params.get("userRemark"));
			}
			ResultEntity entity = UctCoreClient.editUserInfo(map);
			if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity())){
				//数据日志操作记录
				logInfo("edit", request.getRemoteAddr(), username, map);
				msg = new ResultMsg("T", "信息修改成功");
				// On success the session name becomes realname, even when it is empty; the User is
				// then fetched again by name and the session attribute is written back.
				loginUser.setUserCname(realname);
				
				//重新查询LoginUser对象
				ResultEntity resultEntity = UctCoreClient.getUserByProperty("userEname", username);
				User u = (User) resultEntity.getEntity();
				loginUser.setUser(u);
				//更新登录的本地用户信息
				request.getSession().setAttribute("loginUser", loginUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return msg;
	}
	
	
	/**
	 * 修改密码
	 * @param request
	 * @param response
	 * @param params
	 * @return
	 */
	private ResultMsg editUserPwd(HttpServletRequest request,
			HttpServletResponse response,
			Map<String, String> params) 
	{
		ResultMsg msg = new ResultMsg("F", "密码修改失败");
		try {
			LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("Client-IP", StrUtil.doNull(params.get("Client-IP"), RequestTools.getIp(request)));
			
			//判断loginUser是否为空，直接修改责任人密码
			if(null != loginUser){
				maps.put("userEname", loginUser.getUserEname());
				maps.put("userId", loginUser.getUserId());
				maps.put("userPass", params.get("userPass"));
			}else{
				//按用户名反查用户信息
				ResultEntity entity = UctCoreClient.getUserByProperty("userEname", params.get("username"));
				if(!("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity()))){
					msg = new ResultMsg("F", "修改失败" + "：" + entity.getMessage());
					return msg;
				}
				User user = (User) entity.getEntity();
				//未登录时只改经邮件链接或短信验证码验证过的帐号
				if(!user.getUserEname().equals(request.getSession().getAttribute("pwdUserEname"))
						&& !(StrUtil.isNotNull(user.getMobile()) && user.getMobile().equals(request.getSession().getAttribute("pwdMobile")))){
					msg = new ResultMsg("F", "修改失败：帐号未经邮件或短信验证");
					return msg;
				}
				maps.put("userEname", user.getUserEname());
				maps.put("userId", user.getUserId());
				// In this case the stored password from the user record is sent as userPass.
				maps.put("userPass", user.getUserPass());
			}
			//调用RPC的修改密码接口
			//获取系统简称
			String sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
			maps.put("newPass", params.get("newPass"));
			maps.put("sysEname", sysEname);
			ResultEntity entity = LoadRpcService.service().doServiceClient("ssoService", 
					"updatePwd", maps,PortalPubFactory.getInstance().getRpcInfo("sso"));
			if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity()))
			{
				// The result code is taken from the returned entity's text, so the service decides
				// between T and F.
				msg = new ResultMsg(String.valueOf(entity.getEntity()), entity.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * 密码找回
	 * @param request
	 * @param response
	 * @param params
	 * @return
	 */
	private ResultMsg findPwd(HttpServletRequest request,
			HttpServletResponse response,
			Map<String, String> params) 
	{
		ResultMsg msg = new ResultMsg("F", "密码找回失败");
		
		String mail_start = ConfigUtil.getInstance().findValueByKey("mail_start");
		// Recovery proceeds only when mail_start is exactly T.
		if(!"T".equals(mail_start))
		{
			msg = new ResultMsg("F", "服务端已停用发送邮件通知业务");
			return msg;
		}
		
		ResultEntity entity = UctCoreClient.getUserByProperty("userEname", params.get("username"));
		
		// A failed lookup or an empty entity is reported as an account that does not exist.
		if("true".equals(entity.getResult()) && !ToolsUtil.isEmpty(entity.getEntity())){
			//获取用户对象
			User user = (User) entity.getEntity();
			String userEmail = user.getEmail();
			if(StrUtil.isNotNull(userEmail)){
				//完善其它发送信息
				params.put("email", userEmail);
				params.put("userEname", user.getUserEname());
				params.put("userCname", user.getUserCname());
				//调用发送的邮件
				boolean mark = sendMail(request,params);
				//判断是否发送成功
				if(mark){
					msg = new ResultMsg("T", "请登录邮箱查收您的邮件！");
				}else{
					msg = new ResultMsg("F", "给账户["+userEmail+"]发送邮件失败！");
				}
			}else{
				msg = new ResultMsg("F", "此帐号还未绑定邮箱");
			}
		}else{
			msg = new ResultMsg("F", "此帐号不存在");
		}
		
		return msg;
	}
	
	/**
	 * 发送mail信息
	 * @param request
	 * @param map
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean sendMail(HttpServletRequest request,Map<String, String> map)
	{
		// The email and user name are TEA-encrypted before being placed in the link.
		String email1 = TeaUtil.encryptByTea(map.get("email"));
		String userEname = TeaUtil.encryptByTea(map.get("userEname"));
		//站点地址取自设置web_http，不取请求的Host
		String basePath = ConfigUtil.getInstance().findValueByKey("web_http") + request.getContextPath();
		//组装发送的邮件路径信息
		String link = basePath + "/res/uct/checkEmail?doCode=U0006&u=" + userEname + "&e=" + email1 + "&rand=" + System.currentTimeMillis();
		Map<String,String> params = new HashMap<String,String>();
		params.put("userEmail", map.get("email"));
		params.put("content", link);
		params.put("userCname", map.get("userCname"));
		String emailTitle = request.getParameter("emailTitle");
		// The title is the emailTitle request parameter when present, otherwise the user name,
		// followed by the password-recovery suffix.
		emailTitle = StrUtil.isNotNull(emailTitle)?emailTitle: map.get("userEname");				
		params.put("title", emailTitle + "-会员找回密码");
		//邮件模板
		params.put("tempName", "mailTemplate.inc");
		params.put("emailPwd", ConfigUtil.getInstance().findValueByKey("mail_pwd"));
		params.put("host", ConfigUtil.getInstance().findValueByKey("mail_host"));
		params.put("from", ConfigUtil.getInstance().findValueByKey("mail_user"));
		//加插协议内容
		params.put("protocol", ConfigUtil.getInstance().findValueByKey("mail.protocol"));
		params.put("platformName", ConfigUtil.getInstance().findValueByKey("mail.platform.name"));
		//发送邮件
		SendService service = (SendService) BeanFactory.getInstance().getBeans("sendEmail");
		boolean mark = service.sendMessage(params);
		log.info("给【"+map.get("email")+"】发送邮件的结果：" + mark);
		return mark;
	}
	
	
	/**
	 * Reads the name from the uctUser.userEname key and returns the whole lookup result, empty
	 * name included.
	 */
	private Object isExist(HttpServletRequest request,Map<String,String> params){		String username = StrUtil.doNull(params.get("uctUser.userEname"), "");
		return UctCoreClient.getUserByProperty("userEname", username);
	

}
}
