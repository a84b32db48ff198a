/*
 * Serves the user-center endpoints: login and logout, registration, password recovery, sending and
 * checking verification codes, and admin role and right queries. Each request enters doInvoke,
 * which finds the handler whose RequestMapping matches the request and method type, calls it
 * reflectively, and writes any non-empty return value as JSON. Most handlers copy the request
 * parameters into a map, add a doCode, and pass the map to the "uct" plugin. Form-style handlers
 * run AdapterFactory preprocessing first and then call the "net" plugin. Verification codes are
 * shared between the sending and checking methods through the session (randCode, mailCode,
 * reg_username, sendTime) and through the "mobile_obj_" OSCache region keyed by mobile number.
 */
package com.norvevo.portal.contorller.uct;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.UctCoreClient;
import com.norvevo.client.common.SmsUtil;
import com.norvevo.exception.BusinessException;
import com.norvevo.license.validator.TeaUtil;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.Token;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.SendService;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.connector.impl.AdapterFactory;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.HttpRequest;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.common.util.PortalUtil;
import com.norvevo.portal.common.util.Trans2PinYin;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.User;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Registered under both the public and the admin URL patterns, and no handler below checks which
 * prefix the request came in on.
 */
@ResultFullAnntation(name = "uctAction", urlPatterns = { "/res/uct/*", "/res/uct/admin/*" })
public class UctAction extends SupperAction {

	// The "uct" bean. It receives the doCode-tagged user operations (login U0001, logout U0000,
	// register U0002/U0009, edit U0003, recover U0004, reset U0005, query U0007) and every admin
	// pass-through call.
	private PortalPlugin plugin;

	// The "net" bean. It receives dymicSql form requests after AdapterFactory preprocessing, and
	// callers cast its result to ResultEntity.
	private PortalPlugin netPlugin;

	// Fills both plugin fields by bean name. It must run before any handler, because the handlers
	// dereference these fields without a null check.
	public void init() {
		this.plugin = (PortalPlugin) BeanFactory.getInstance().getBeans("uct");

		this.netPlugin = ((PortalPlugin) BeanFactory.getInstance().getBeans("net"));
	}

	@Override
	protected void doInvoke(HttpServletRequest request, HttpServletResponse response, String methodType) throws Exception {
		// The empty last argument is passed unchanged to the inherited resolver. A null result
		// means no RequestMapping matched this URL and HTTP method.
		Method method = doInvoke(getClass(), request, response, methodType, "");
		if (null != method) {
			// Handlers that write their own output (redirects, forwards, JSON arrays) are void and
			// yield null here. ToolsUtil.isEmpty then skips the JSON write, so nothing is written
			// twice.
			Object obj = method.invoke(this, new Object[] { request, response });
			if (!ToolsUtil.isEmpty(obj)) {
				// JSONObject.fromObject serialises a Map or a bean's properties. This is why
				// handlers that return lists write a JSONArray themselves instead of returning it.
				JSONObject json = JSONObject.fromObject(obj);
				outputJson(json.toString(), response, request.getParameter("callback"));
			}
		} else {
			gotoErrorPage(request, response, "请求方式有误或请求地址未定义");
		}
	}

	/** 查询用户状态 */
	@RequestMapping(value = "login", method = "get")
	protected Object findLoginUser(HttpServletRequest request, HttpServletResponse response) {
		// The response always carries flag. It is F with no other keys when there is no login
		// user, and T plus profile fields when there is one; no password field is copied.
		Map<String, String> map = new HashMap<String, String>();
		LoginUser loginUser = PortalUtil.getInstance().getLoginUser(request);
		map.put("flag", "F");
		if (!ToolsUtil.isEmpty(loginUser)) {
			map.put("flag", "T");
			map.put("userCname", loginUser.getUserCname());
			map.put("email", loginUser.getEmail());
			map.put("mobile", loginUser.getMobile());
			map.put("userId", loginUser.getUserId());
			map.put("userEname", loginUser.getUserEname());
			map.put("sysFlag", loginUser.getSysFlag());
			map.put("userType", loginUser.getUserType());

		}
		return map;
	}

	/** 修改是否启用验证码开关 */
	@RequestMapping(value = "modifyPropRandCode", method = "post")
	protected ResultMsg modifyPropRandCode(HttpServletRequest request, HttpServletResponse response) {
		ResultMsg msg = new ResultMsg("F", "操作失败");
		try {
			// StrUtil.doNull supplies "T" when the state parameter is absent, so a bare POST
			// enables the captcha.
			Map<String, String> params = getParameterMap(request);
			// 注册-是否启用验证码开关 T-启用，F-禁用
			String state = StrUtil.doNull(params.get("state"), "T");
			if (StrUtil.isNotNull(state)) {
				// The properties are loaded before the FileOutputStream is created because
				// creating that stream truncates the file. Store then rewrites every key, and
				// java.util.Properties keeps no comments from the old file.
				String fileNamePath = ToolsUtil.getClassLoaderPath() + "config/config.properties";
				// 从输入流中读取属性列表（键和元素对）
				Properties properties = ToolsUtil.getInstance().getProperties(fileNamePath);
				OutputStream fos = new FileOutputStream(fileNamePath);
				// Other endpoints read this key back: login checks if_randCode through
				// ConfigUtil.getLocalByKey on config.properties.
				properties.setProperty("if_randCode", state);
				properties.store(fos, "");
				fos.close();
				msg = new ResultMsg("T", "操作成功");
				log.info("config.properties->if_randCode=[" + state + "]" + msg.toString());
			}
		} catch (IOException e) {
			// Any read or write failure ends as the same failure message. The stack trace goes to
			// stderr rather than to the log.
			msg = new ResultMsg("F", "操作失败");
			e.printStackTrace();
		}
		return msg;
	}

	/** 登录 */
	@RequestMapping(value = "login", method = "post")
	protected ResultMsg login(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);
		// 登录-是否启用验证码开关 T-启用，F-禁用
		String if_randCode = ConfigUtil.getInstance().getLocalByKey("config.properties", "if_randCode");
		// Only the exact value "F" skips the captcha. A missing or any other value runs
		// checkRandCode, which returns null when the code passes.
		if ("F".equals(if_randCode)) {
			msg = null;
		} else {
			msg = checkRandCode(request, params);
		}
		if (null == msg) {
			params.put("doCode", "U0001");
			// U0001 is expected to return a ResultMsg whose msg is JSON text containing tokenId.
			msg = (ResultMsg) this.plugin.doInvoke(request, response, params);
			if ("T".equals(msg.getFlag())) {
				// The plugin's JSON payload is extended here rather than replaced. Example:
				// {"tokenId":"x"} becomes {"tokenId":"x","sysFlag":...,"auditStatus":...} when the
				// user center resolves the token.
				Map<String, Object> map = JSONObject.fromObject(msg.getMsg());
				// A missing tokenId key becomes the string "null" through String.valueOf before
				// the user-center lookup.
				LoginUser loginUser = PBOSSOTools.getLoginUserFromUserCenter("", String.valueOf(map.get("tokenId")));
				if (loginUser != null) {
					map.put("sysFlag", loginUser.getSysFlag());
					map.put("auditStatus", loginUser.getUser().getAuditStatus());
				}
				msg.setMsg(JSONObject.fromObject(map).toString());
				// Runs even when loginUser is null. Under the servlet API, setting a null
				// attribute removes it, so a failed lookup clears any previous session user.
				request.getSession().setAttribute("loginUser", loginUser);
			}
		}
		log.info("登录结果：" + msg.toString());
		return msg;
	}

	/** 官网登录 */
	@RequestMapping(value = "aieLogin", method = "post")
	protected ResultMsg aieLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		// The presence of the current passport cookie decides the branch: without it, credentials
		// are checked as in login but with no captcha; with it, the session user is restored from
		// SSO.
		String cookieValue = PassportHelper.getInstance().getCurrCookie(request);
		// 未登录的
		if (ToolsUtil.isNull(cookieValue)) {
			Map<String, String> params = getParameterMap(request);
			params.put("doCode", "U0001");
			msg = (ResultMsg) this.plugin.doInvoke(request, response, params);
			if ("T".equals(msg.getFlag())) {
				Map<String, Object> map = JSONObject.fromObject(msg.getMsg());
				LoginUser loginUser = PBOSSOTools.getLoginUserFromUserCenter("", String.valueOf(map.get("tokenId")));
				if (loginUser != null) {
					map.put("sysFlag", loginUser.getSysFlag());
					map.put("auditStatus", loginUser.getUser().getAuditStatus());
				}
				msg.setMsg(JSONObject.fromObject(map).toString());
				request.getSession().setAttribute("loginUser", loginUser);
			}
		} else {
			// Restores the session user from the SSO cookies when possible. If that fails, the
			// session has no loginUser and the reply carries only userType.
			setLoginUser(request);
			LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
			String userType = "customer";
			Map<String, String> umap = new HashMap<String, String>();
			Token token = new Token();
			if (null != loginUser) {
				umap.put("email", loginUser.getEmail());
				umap.put("mobile", loginUser.getMobile());
				umap.put("userEname", loginUser.getUserEname());
				umap.put("userCname", loginUser.getUserCname());
				// A user with no userType is reported as "customer", the same default used when no
				// user could be restored.
				userType = StrUtil.doNull(loginUser.getUserType(), userType);
				umap.put("sysFlag", loginUser.getSysFlag());
			}
			umap.put("userType", userType);
			token.setUserType(userType);
			// This branch always answers flag T, even when no user could be restored from the
			// cookie.
			msg = new ResultMsg("T", JSONObject.fromObject(umap).toString());
		}
		return msg;
	}

	/** QQ登录 */
	@RequestMapping(value = "qqLogin", method = "get")
	protected void qqLogin(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		ResultMsg msg = null;
		PassportHelper.getInstance().getCurrCookie(request);
		String code = request.getParameter("code");
		// The app id, token and auth URL all come from ConfigUtil. When the URL key is unset,
		// StrUtil.doNull falls back to the built-in default endpoint.
		String appid = ConfigUtil.getInstance().findValueByKey("51094_appId");
		String token = ConfigUtil.getInstance().findValueByKey("51094_token");
		// The one-time code from the redirect is posted to the external auth service. The reply is
		// parsed as the JSON object described in the next comment.
		String resultStr = HttpRequest.sendPost(StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("51094_url"), "http://open.51094.com/user/auth.html"), "type=get_user_info&code=" + code + "&appid=" + appid + "&token=" + token + "");
		// {"name":"用户名","img":"头像","sex":性别{1为男0为女},"uniq":"唯一id","from":"来源"}
		JSONObject jsonObj = JSONObject.fromObject(resultStr);
		String name = (String) jsonObj.get("name");
		String img = (String) jsonObj.get("img");
		((Integer) jsonObj.get("sex")).intValue();
		String uniq = (String) jsonObj.get("uniq");
		String from = (String) jsonObj.get("from");
		// The account name is the transliteration of the display name from Trans2PinYin. Two
		// third-party users with the same name therefore map to the same userEname.
		String userEname = Trans2PinYin.trans2PinYin(name);
		Map<String, String> param = new HashMap<String, String>();
		param.put("doCode", "U0007");
		param.put("userId", uniq);

		// The external unique id is stored as the local userId. A null entity means this
		// third-party account has no local user yet.
		ResultEntity obj = UctCoreClient.getUserByProperty("userId", uniq);
		User user = null;
		if (null == obj.getEntity()) {
			// 则注册 查询用户名是否重复
			param.clear();
			param.put("uctUser.userId", uniq);
			param.put("uctUser.userEname", userEname);
			// A fresh random password is generated for the new account. The same string is kept in
			// user and sent to U0001 below, which is how the login right after registration
			// succeeds.
			String pass = MD5Utils.MD5(MD5Utils.MD5(userEname) + UUID.randomUUID());
			param.put("uctUser.userPass", pass);
			param.put("uctUser.userCname", name);
			param.put("uctUser.regSource", from);
			param.put("uctUser.userStatus", "1");
			param.put("uctUser.sysEname", "web");
			param.put("uctUser.userLevel", "0");
			param.put("uctUser.userType", "member");
			param.put("uctUser.auditStatus", "0");
			Map<String, String> params = getParameterMap(request);
			params.putAll(param);
			params.put("doCode", "dymicSql");
			params.put("pageName", "qq-reg");
			params.put("formName", "addForm");
			params.put("resultType", "processSql");
			Map<String, Object> result = new HashMap<String, Object>();
			// 在这里要调用接口处理基础信息
			params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo", params, request, response);
			String execptionMsg = String.valueOf(params.get("execptionMsg"));
			ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(request, response, params);
			result.put("flag", String.valueOf(entity.getResult()));
			result.put("msg", String.valueOf(entity.getMessage()));
			user = new User();
			user.setUserEname(userEname);
			user.setUserPass(pass);
		} else {
			// Existing account. If the stored userEname still equals the transliterated name, the
			// stored User, including its stored password value, is used for the login below.
			user = (User) obj.getEntity();
			// 判断用户名是否正确
			if (!user.getUserEname().equals(userEname)) {
				// 则注册 查询用户名是否重复
				param.clear();
				// The edit form gets the id under uctUser.w_userId, not uctUser.userId as in the
				// add form. The account name and a new random password are written to that
				// existing record.
				param.put("uctUser.w_userId", uniq);
				param.put("uctUser.userEname", userEname);
				String pass = MD5Utils.MD5(MD5Utils.MD5(userEname) + UUID.randomUUID());
				param.put("uctUser.userPass", pass);
				param.put("uctUser.userCname", name);
				param.put("uctUser.regSource", from);
				param.put("uctUser.userStatus", "1");
				param.put("uctUser.sysEname", "web");
				param.put("uctUser.userLevel", "0");
				param.put("uctUser.userType", "member");
				param.put("uctUser.auditStatus", "0");
				Map<String, String> params = getParameterMap(request);
				params.putAll(param);
				params.put("doCode", "dymicSql");
				params.put("pageName", "qq-reg");
				params.put("formName", "editForm");
				params.put("resultType", "processSql");
				Map<String, Object> result = new HashMap<String, Object>();
				// 在这里要调用接口处理基础信息
				params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo", params, request, response);
				String execptionMsg = String.valueOf(params.get("execptionMsg"));
				ResultEntity entity = (ResultEntity) this.netPlugin.doInvoke(request, response, params);
				result.put("flag", String.valueOf(entity.getResult()));
				result.put("msg", String.valueOf(entity.getMessage()));
				user = new User();
				user.setUserEname(userEname);
				user.setUserPass(pass);
			}
		}

		// The shared param map is cleared and reused for the login call. sysPass carries
		// ConfigUtil.interfacePass() alongside the username and password.
		param.clear();
		param.put("username", user.getUserEname());
		param.put("password", user.getUserPass());
		param.put("doCode", "U0001");
		param.put("sysPass", ConfigUtil.getInstance().interfacePass());
		msg = (ResultMsg) this.plugin.doInvoke(request, response, param);
		// This is the only flag comparison in the class that ignores case. Success redirects to
		// the login-jump page, and failure forwards to the error page with an errors attribute.
		if ("T".equalsIgnoreCase(msg.getFlag())) {
			response.sendRedirect("/sendPage/sale/login-jump");
		} else {
			request.setAttribute("errors", "登录失败");
			request.getRequestDispatcher("/doSendPage?toPage=error").forward(request, response);
		}
	}

	/** 登录 */
	@RequestMapping(value = "loginClient", method = "post")
	protected ResultMsg loginClient(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ResultMsg msg = null;
		Map<String, String> params = getParameterMap(request);

		// msg is always null at this point, so U0001 always runs. Unlike login, there is no
		// captcha, no user-center lookup and no session update.
		if (null == msg) {
			params.put("doCode", "U0001");
			msg = (ResultMsg) this.plugin.doInvoke(request, response, params);
		}
		return msg;
	}

	@RequestMapping(value = "userInfo", method = "post")
	protected ResultMsg userInfo(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ResultMsg msg = new ResultMsg("F", "查询失败");
		Map<String, String> params = getParameterMap(request);
		// Only callers with a session loginUser may query; the others get the default failure
		// message.
		if (null == request.getSession().getAttribute("loginUser")) {
			return msg;// 登录后才可查询
		}
		params.put("doCode", "U0007");
		// The lookup key is the username request parameter, copied into userEname for U0007.
		params.put("userEname", params.get("username"));
		Object obj = this.plugin.doInvoke(request, response, params);
		if (null != obj) {
			User user = (User) obj;
			JSONObject json = JSONObject.fromObject(user);
			// The User is serialised through JSONObject, and its userPass property is stripped
			// before the JSON is returned.
			json.remove("userPass");// 不返回密码
			msg = new ResultMsg("T", json.toString());
		}
		return msg;
	}

	/** 检查邮箱 */
	@RequestMapping(value = "checkEmail", method = "get")
	protected void checkEmailForPassword(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String, String> params = getParameterMap(request);
		// Only doCode U0006 reaches the email-link handling. Any other value, including none, goes
		// to the error page.
		if ("U0006".equals(params.get("doCode"))) {
			setUserPwd(request, response, params);
		} else {
			gotoErrorPage(request, response, "请求的Action地址未定义");
		}
	}

	/** 回首页 */
	@RequestMapping(value = "toIndex", method = "get")
	protected void toIndex(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Delegates to gotoIndex, which always ends in a redirect, so nothing is returned for
		// doInvoke to write.
		gotoIndex(request, response);
	}

	/** 注销 */
	@RequestMapping(value = "logout", method = "post")
	protected ResultMsg logout(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);

		// The parameters go to the plugin unchanged except for doCode U0000, and its ResultMsg is
		// returned as is.
		params.put("doCode", "U0000");
		return (ResultMsg) this.plugin.doInvoke(request, response, params);
	}

	/** 注册用户 */
	@RequestMapping(value = "regUser", method = "post")
	protected ResultMsg regUser(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		ResultMsg msg = null;

		// The mail_start switch picks the registration path. With T, an email code and U0009 are
		// used; with any other value, the image captcha and U0002 are used.
		String mail_start = ConfigUtil.getInstance().findValueByKey("mail_start");
		if ("T".equals(mail_start)) {
			// checkEmailCode returns a T message on success, whereas checkRandCode returns null.
			// This is why the two branches test the result differently.
			msg = checkEmailCode(request, params);
			if ("T".equals(msg.getFlag())) {
				params.put("doCode", "U0009");
				msg = (ResultMsg) this.plugin.doInvoke(request, response, params);
				if (msg.getFlag().equals("T")) {
					// The email-code state set by sendCode is cleared only after a successful
					// U0009. The same code therefore cannot complete a second registration.
					request.getSession().removeAttribute("reg_username");
					request.getSession().removeAttribute("mailCode");
					request.getSession().removeAttribute("sendTime");
				}
			}
		} else {
			msg = checkRandCode(request, params);
			if (null == msg) {
				params.put("doCode", "U0002");
				msg = (ResultMsg) this.plugin.doInvoke(request, response, params);
			}
		}
		return msg;
	}

	/** 动态SQL */
	@RequestMapping(value = "dymicSql", method = "post")
	protected Object dymicSql(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "dymicSql");
		params.put("resultType", "processSql");
		Map<String, Object> result = new HashMap<String, Object>();
		// 在这里要调用接口处理基础信息
		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam", params, request, response);
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
		// A preprocessing error returns a ResultMsg, while success returns the flag/msg/ids map.
		// Callers therefore see two response shapes from this endpoint.
		if (StrUtil.isNotNull(execptionMsg)) {
			return new ResultMsg("F", execptionMsg);
		}
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		result.put("flag", String.valueOf(entity.getResult()));
		result.put("msg", String.valueOf(entity.getMessage()));
		// ids carries the entity returned by the net plugin. Depending on the SQL run, this may be
		// the new record ids.
		result.put("ids", entity.getEntity());
		return result;
	}

	/** 动态SQL */
	@RequestMapping(value = "regDymic", method = "post")
	protected Object regDymic(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "dymicSql");
		params.put("resultType", "processSql");
		// The submitted account name is also passed as loginUser_userEname, so preprocessing can
		// see a user name before anyone is logged in.
		if (StrUtil.isNotNull(params.get("uctUser.userEname"))) {
			params.put("loginUser_userEname", params.get("uctUser.userEname"));
		}
		Map<String, Object> result = new HashMap<String, Object>();

		String ifChangeMobile = request.getParameter("ifChangeMobile");
		// 未登录（注册）时总要校验，已登录且未更换手机号时免校验
		if (Validator.isNull(ifChangeMobile) || (ifChangeMobile.equals("1")) || null == request.getSession().getAttribute("loginUser")) {
			// randCheck must be configured, because a null value throws NullPointerException on
			// equals. "Y" selects the SMS code, and any other value selects the image captcha.
			String randCheck = ConfigUtil.getInstance().findValueByKey("randCheck");
			if (randCheck.equals("Y")) {// 采用短信验证码开关
				ResultMsg msg = checkSmsCode(request, params);
				if (msg != null && msg.getFlag().equals("F")) {
					result.put("flag", msg.getFlag());
					result.put("msg", msg.getMsg());
					result.put("ids", null);
					return result;
				}
			} else {
				// checkRandCode returns null on success, so the null test lets a passed captcha
				// fall through to processing.
				ResultMsg msg = checkRandCode(request, params);
				if (msg != null && msg.getFlag().equals("F")) {
					result.put("flag", msg.getFlag());
					result.put("msg", msg.getMsg());
					result.put("ids", null);
					return result;
				}
			}
		}

		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo", params, request, response);
		String execptionMsg = String.valueOf(params.get("execptionMsg"));
		if (StrUtil.isNotNull(execptionMsg)) {
			return new ResultMsg("F", execptionMsg);
		}
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		result.put("flag", String.valueOf(entity.getResult()));
		result.put("msg", String.valueOf(entity.getMessage()));
		result.put("ids", entity.getEntity());
		return result;
	}

	/** 找回密码 */
	@RequestMapping(value = "findPwd", method = "post")
	protected ResultMsg findPwd(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		// findPwd and editPwd both gate on the image captcha, then send U0004 and U0005
		// respectively.
		ResultMsg msg = checkRandCode(request, params);
		if (null == msg) {
			params.put("doCode", "U0004");
			msg = (ResultMsg) this.plugin.doInvoke(request, response, params);
		}
		return msg;
	}

	/** 修改密码 */
	@RequestMapping(value = "editPwd", method = "post")
	protected ResultMsg editPwd(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		ResultMsg msg = checkRandCode(request, params);
		if (null == msg) {
			params.put("doCode", "U0005");
			msg = (ResultMsg) this.plugin.doInvoke(request, response, params);
		}
		return msg;
	}

	/** 用户修改 */
	@RequestMapping(value = "editUser", method = "post")
	protected ResultMsg editUser(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		LoginUser loginUser = PBOSSOTools.getLoginUser(request);
		// Without a login user, gotoLogin writes the response and null is returned, so doInvoke
		// adds no JSON.
		if (ToolsUtil.isEmpty(loginUser)) {
			gotoLogin(request, response, "");
			return null;
		}
		params.put("doCode", "U0003");
		return (ResultMsg) this.plugin.doInvoke(request, response, params);
	}

	/** 发送验证码 */
	@RequestMapping(value = "sendCode", method = "post")
	protected ResultMsg sendCode(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ResultMsg msg = new ResultMsg("F", "验证码发送失败");
		Map<String, String> params = getParameterMap(request);

		long sendTime = System.currentTimeMillis();
		// sendType defaults to mail, and mail is the only type handled. Any other value returns
		// the default failure message unchanged.
		String msgType = StrUtil.doNull(request.getParameter("sendType"), "mail");

		String mail_start = ConfigUtil.getInstance().findValueByKey("mail_start");
		// The global mail switch is checked before anything else, so no session state changes when
		// mailing is off.
		if (!"T".equals(mail_start)) {
			msg = new ResultMsg("F", "服务端已停用发送邮件通知业务");
			return msg;
		}

		if ("mail".equalsIgnoreCase(msgType)) {
			String times = StrUtil.doNull(String.valueOf(request.getSession().getAttribute("sendTime")), "0");
			Long.valueOf(times).longValue();
			// 发送间隔 1分钟
			long count = 60000;

			// A six-character code from PortalPubFactory.getRandomNumber is both mailed as content
			// and stored in the session for checkEmailCode.
			String codeNumber = PortalPubFactory.getRandomNumber(6);
			Map<String, String> sendMap = new HashMap<String, String>();
			String userEmail = params.get("email");
			log.info("正在给[" + userEmail + "]发送邮箱验证码...");
			sendMap.put("userEmail", userEmail);
			sendMap.put("content", codeNumber);
			sendMap.put("title", ConfigUtil.getInstance().findValueByKey("mail.title.code.number"));
			sendMap.put("tempName", "mailCodeNumber.inc");
			sendMap.put("emailPwd", ConfigUtil.getInstance().findValueByKey("mail_pwd"));
			sendMap.put("host", ConfigUtil.getInstance().findValueByKey("mail_host"));
			sendMap.put("from", ConfigUtil.getInstance().findValueByKey("mail_user"));
			sendMap.put("protocol", ConfigUtil.getInstance().findValueByKey("mail.protocol"));
			sendMap.put("platformName", ConfigUtil.getInstance().findValueByKey("mail.platform.name"));
			// The sendEmail bean receives all SMTP settings from config in sendMap. The
			// mailCodeNumber.inc template name is passed along with them.
			SendService service = (SendService) BeanFactory.getInstance().getBeans("sendEmail");
			boolean mark = service.sendMessage(sendMap);
			log.info("发送结果：" + mark);
			if (mark) {
				msg = new ResultMsg("T", "验证码发送成功，请登录您的邮箱获取验证码");
			}
			// The session is updated even when sending failed, so the newest code replaces any
			// earlier one. checkEmailCode later requires the registering username to equal this
			// email.
			request.getSession().setAttribute("reg_username", userEmail);
			request.getSession().setAttribute("mailCode", codeNumber);
			request.getSession().setAttribute("sendTime", sendTime);
		}

		return msg;
	}

	@RequestMapping(value = "findPwdByMobile", method = "post")
	protected Object findPwdByMobile(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, String> params = getParameterMap(request);

		String randCheck = ConfigUtil.getInstance().findValueByKey("randCheck");
		// Without randCheck=Y there is no code check at all, and pwdMobile is not set, before
		// U0005 runs.
		if (randCheck.equals("Y")) {// 采用短信验证码开关
			ResultMsg msg = checkSmsCode(request, params);
			if (msg != null && msg.getFlag().equals("F")) {
				// On a failed check, the error page is written to the response and the failure map
				// is also returned to doInvoke.
				gotoErrorPage(request, response, msg.getMsg());
				result.put("flag", msg.getFlag());
				result.put("msg", msg.getMsg());
				result.put("ids", null);
				return result;
			}
			request.getSession().setAttribute("pwdMobile", params.get("uctUser.mobile"));// 此手机号的帐号可不凭旧密码重设密码
		}
		params.put("doCode", "U0005");
		ResultMsg msg = (ResultMsg) this.plugin.doInvoke(request, response, params);
		// Only an explicit F from U0005 is reported as failure. A null result falls through to the
		// T reply.
		if (msg != null && msg.getFlag().equals("F")) {
			result.put("flag", msg.getFlag());
			result.put("msg", msg.getMsg());
			result.put("ids", null);
			return result;
		}
		result.put("flag", "T");
		result.put("msg", "");
		result.put("ids", null);
		return result;
	}

	/** 发送短信验证码 */
	@RequestMapping(value = "sendSmsCode", method = "get")
	protected Object sendSmsCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("flag", "F");
		result.put("msg", "短信验证码发送失败");
		Map<String,String> params = getParameterMap(request);
		// 注册-是否启用短信验证码开关 T-启用，F-禁用
		String sms_code_start = ConfigUtil.getInstance().getLocalByKey("config.properties","sms_code_start");
		// Code type and length default to "1" and "6". Integer.parseInt throws
		// NumberFormatException if randLength is configured as a non-number.
		String randCodeType = Validator.getDefaultStr(ConfigUtil.getInstance().findValueByKey("randCodeType"),"1");// 随机生成验证码类型
		String randLength = Validator.getDefaultStr(ConfigUtil.getInstance().findValueByKey("randLength"),"6");// 随机生成验证码长度
		String type = Validator.getDefaultStr(request.getParameter("type"),"1");
		String codeNo = PortalPubFactory.getRandomStr(randCodeType, Integer.parseInt(randLength), 97);
		String userEname = params.get("uctUser.userEname");// 用户名
		String mobile = params.get("uctUser.mobile");// 手机号
		// A mobile number is required because it is the cache key that checkSmsCode later uses.
		if(Validator.isNull(mobile)){
			result.put("flag", "F");
			result.put("msg", "手机号不能为空！");
			return result;
		}
		log.info("[" + userEname + "]" + "注册申请，开始发送手机短信验证码...");
		log.info("手机号：" + mobile);
		log.info("config内是否开启发送短信sms_code_start：" + sms_code_start);
		// With the sending switch set to T, the code is cached only when the SMS reply has a
		// non-null bizId and code "OK". Any other reply leaves the default failure and no cached
		// code.
		if("T".equals(sms_code_start)){
			Map<String,String> sendSmsResponse = SmsUtil.sendSms(mobile,codeNo);
			String requestId = sendSmsResponse.get("requestId");
			String code = sendSmsResponse.get("code");
			String bizId = sendSmsResponse.get("bizId");
			String message = sendSmsResponse.get("message");
			log.info("短信验证码发送返回结果：requestId=" + requestId + ",bizId=" + bizId + ",message=" + message);
			if (Validator.isNotNull(bizId) && "OK".equals(code)) {// 发送回调成功
				// This uses the same region name and 5 * 60 argument as checkSmsCode, so both see
				// the same entries. put overwrites an earlier code for the same mobile.
				BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("mobile_obj_", 5 * 60);
				oscache.put(mobile, codeNo);
				result.put("flag", "T");
				result.put("msg", "短信验证码已发送至您手机！");
			}
		}else{
			// With sending switched off, the code is still cached, and it is returned in the
			// message so the flow can be completed without an SMS.
			BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("mobile_obj_", 5 * 60);
			oscache.put(mobile, codeNo);
			result.put("flag", "T");
			result.put("msg", "平台暂停发送短信，本次验证码为: "+codeNo);
		}
		return result;
	}

	@RequestMapping(value = "userReg", method = "post")
	protected Object userReg(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		params.put("doCode", "dymicSql");
		params.put("resultType", "processSql");
		if (StrUtil.isNotNull(params.get("uctUser.userEname"))) {
			params.put("loginUser_userEname", params.get("uctUser.userEname"));
		}
		Map<String, Object> result = new HashMap<String, Object>();

		// This always uses the SMS code, regardless of randCheck. Unlike regDymic, an execptionMsg
		// from preprocessing is not checked before the net plugin runs.
		ResultMsg msg = checkSmsCode(request, params);
		if (msg != null && msg.getFlag().equals("F")) {
			result.put("flag", msg.getFlag());
			result.put("msg", msg.getMsg());
			result.put("ids", null);
			return result;
		}

		params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam,createInfo", params, request, response);
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
		result.put("flag", String.valueOf(entity.getResult()));
		result.put("msg", String.valueOf(entity.getMessage()));
		result.put("ids", entity.getEntity());
		return result;
	}

	@RequestMapping(value = "checkMsgCode", method = "post")
	protected Object checkMsgCode(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		ResultMsg msg = new ResultMsg();

		// Both the account name and the mobile number must be given. Otherwise a BusinessException
		// propagates out of the handler.
		if (Validator.isNull(params.get("uctUser.userEname")) || Validator.isNull(params.get("uctUser.mobile"))) {
			throw new BusinessException("用户名和手机号不能为空！");
		}
		params.put("doCode", "dymicSql");
		params.put("modelTypes", "s_uctUser");
		// Queries s_uctUser with the submitted name and mobile as an object lookup. resultType
		// defaults to objInfo unless the request supplies one.
		params.put("resultType", StrUtil.doNull(request.getParameter("resultType"), "objInfo"));
		params.put("resultObjType", "obj");
		ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);

		if (!ToolsUtil.isEmpty(entity.getEntity())) {
			// 验证
			msg = checkSmsCode(request, params);
		} else {
			msg.setMsg("没有找到此用户或者用户名和手机不匹配！");
			msg.setFlag("F");
		}
		return msg;
	}

	@RequestMapping(value = "editPasswd", method = "post")
	protected Object editPasswd(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		// U0005 is sent with whatever parameters the request carries. No code check is done in
		// this handler.
		params.put("doCode", "U0005"); // 重置密码
		return (ResultMsg) this.plugin.doInvoke(request, response, params);
	}

	// Builds the message-server endpoint from config. For example, a msg_server_url starting with
	// "https:" gives callType https and address url + "/send/service/doService.action". A value
	// with neither prefix is used raw as a socket address together with msg_server_port.
	// msg_server_url must be set, because startsWith on null throws.
	private InterfaceRegister getInterfaceRegisterByMsg() {
		String urlKey = "msg_server_url";
		String portKey = "msg_server_port";
		String urlSuffix = "/send/service/doService.action";
		InterfaceRegister register = new InterfaceRegister();
		String reqUrl = ConfigUtil.getInstance().findValueByKey(urlKey);
		String infoUrl = reqUrl + urlSuffix;
		if (reqUrl.startsWith("https:")) {
			register.setCallType("https");
			register.setAddress(infoUrl);
		} else if (reqUrl.startsWith("http:")) {
			register.setCallType("http");
			register.setAddress(infoUrl);
		} else {
			String port = ConfigUtil.getInstance().findValueByKey(portKey);
			register.setAddress(reqUrl);
			register.setPort(port);
			register.setCallType("socket");
		}
		return register;
	}

	// Returns a T message on success and an F message otherwise; it never returns null. The checks
	// run in order: a code must be cached for the mobile, rand must be given, and rand must match.
	private ResultMsg checkSmsCode(HttpServletRequest request, Map<String, String> params) {
		ResultMsg msg = new ResultMsg("T", "验证码验证通过");
		String mobile = params.get("uctUser.mobile");// 手机号
		BaseOsCache oscache = OsCacheOtherManager.getInstance().getBaseOsCache("mobile_obj_", 5 * 60);
		String smsCode = String.valueOf(oscache.get(mobile));
		if (ToolsUtil.isNull(smsCode)) {
			msg = new ResultMsg("F", "请先发送验证码");
			return msg;
		}
		if (StrUtil.isNull(params.get("rand"))) {
			msg = new ResultMsg("F", "验证码不能为空");
			return msg;
		}
		if (!params.get("rand").equals(smsCode)) {
			msg = new ResultMsg("F", "验证码错误");
			return msg;
		}
		// 验证完后要移除缓存
		oscache.remove(mobile);
		return msg;
	}

	/** 管理员修改用户*/
	@RequestMapping(value = "saveUser", method = "post")
	protected Object adminEditUser(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);

		// The plugin receives the request parameters unchanged, with no doCode added here. The
		// result is cast to ResultMsg.
		return (ResultMsg) this.plugin.doInvoke(request, response, params);
	}

	/** 管理员删除用户*/
	@RequestMapping(value = "delUser", method = "post")
	protected Object adminDelUser(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);

		return (ResultMsg) this.plugin.doInvoke(request, response, params);
	}

	/** 用户分配角色查询 */
	@RequestMapping(value = "userRoleData", method = "post")
	protected Object userRoleData(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		// The map is passed straight through, and the plugin's result is returned for doInvoke to
		// serialise as a JSON object.
		return this.plugin.doInvoke(request, response, params);
	}
	
	/** 角色分配用户 */
	@RequestMapping(value = "roleToUser", method = "post")
	protected Object roleToUser(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		return this.plugin.doInvoke(request, response, params);
	}
	
	/** 用户权限角色信息查询(含部门)*/
	@RequestMapping(value = "userRightRoleData", method = "post")
	protected Object userRightRoleData(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		return this.plugin.doInvoke(request, response, params);
	}

	/** 根据角色ID查询组织部门*/
	@RequestMapping(value = "userRightOrgData", method = "post")
	protected void userRightOrgData(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		// The result is written here as a JSONArray, and the method is void so doInvoke adds
		// nothing. Returning the list instead would go through JSONObject.fromObject.
		Object obj = this.plugin.doInvoke(request, response, params);
		JSONArray jary = JSONArray.fromObject(obj);
		outputJson(jary.toString(), response, request.getParameter("callback"));
	}

	/** 角色授权及用户授权查询*/
	@RequestMapping(value = "roleActData", method = "post")
	protected void roleActData(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		Object obj = this.plugin.doInvoke(request, response, params);
		JSONArray jary = JSONArray.fromObject(obj);
		outputJson(jary.toString(), response, request.getParameter("callback"));
	}

	/**
	 * 用户分配数据权限设置
	 */
	@RequestMapping(value = "userDataGive", method = "post")
	protected Object userDataGive(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		// Pass-through like the other admin handlers, except that the result is cast to ResultMsg.
		return (ResultMsg) this.plugin.doInvoke(request, response, params);
	}

	/** 用户授权*/
	@RequestMapping(value = "userRightAll", method = "post")
	protected Object userRightAll(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		return this.plugin.doInvoke(request, response, params);
	}

	/** 根据parentActId查询行为*/
	@RequestMapping(value = "userRightAct", method = "post")
	protected void userRightAct(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		Object obj = this.plugin.doInvoke(request, response, params);
		JSONArray jary = JSONArray.fromObject(obj);
		outputJson(jary.toString(), response, request.getParameter("callback"));
	}

	/** 权限授权*/
	@RequestMapping(value = "authorizeAct", method = "post")
	protected Object authorizeAct(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		return this.plugin.doInvoke(request, response, params);
	}

	/**
	 * 获取部门信息
	 *
	 */
	@RequestMapping(value = "userRightDeptData", method = "post")
	protected void userRightDeptData(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		Object obj = this.plugin.doInvoke(request, response, params);
		JSONArray jary = JSONArray.fromObject(obj);
		outputJson(jary.toString(), response, request.getParameter("callback"));
	}

	/**
	 * 配置复制
	 *
	 */
	@RequestMapping(value = "configCopy", method = "get")
	protected void configCopy(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, String> params = getParameterMap(request);
		log.info("configCopy.params" + params);

		// String.valueOf turns a missing parameter into the string "null" before StrUtil.isNull
		// sees it.
		String fileName = String.valueOf(params.get("fileName"));
		String newFileName = String.valueOf(params.get("newFileName"));

		if (StrUtil.isNull(fileName) || StrUtil.isNull(newFileName)) {
			ResultMsg msg = new ResultMsg("F", "缺失参数");
			// This handler writes msg.toString() itself, so the output format is whatever
			// ResultMsg.toString yields rather than JSON-lib serialisation.
			outputJson(msg.toString(), response, request.getParameter("callback"));
			return;
		}

		ResultMsg msg = new ResultMsg("F", "操作失败");
		params.put("doCode", "configCopy");
		Object obj = this.plugin.doInvoke(request, response, params);
		if (obj != null) {
			ResultEntity entity = (ResultEntity) obj;
			// "true".equals matches only when getResult() is the String "true". On success, the
			// entity's string form becomes the message; otherwise the entity's message is passed
			// on.
			if ("true".equals(entity.getResult()) && entity.getEntity() != null) {
				msg = new ResultMsg("T", String.valueOf(entity.getEntity()));
			} else {
				msg = new ResultMsg("F", entity.getMessage());
			}
		}

		outputJson(msg.toString(), response, request.getParameter("callback"));
	}

	/** 验证验证码及处理 */
	private ResultMsg checkRandCode(HttpServletRequest request, Map<String, String> params) {
		// Returns null both when the check is bypassed and when it passes. Callers treat null as
		// "proceed" and non-null as an error to return.
		ResultMsg msg = null;
		String ifRandCode = String.valueOf(request.getAttribute("randCodeMark"));
		// A randCodeMark request attribute bypasses the check and reports success, as judged by
		// ToolsUtil.isNotNull.
		if (ToolsUtil.isNotNull(ifRandCode)) {
			return null;
		}

		// 验证码只取会话中的值，校验通过即失效
		String randCode = String.valueOf(request.getSession().getAttribute("randCode"));
		if (ToolsUtil.isNull(randCode)) {
			msg = new ResultMsg("F", "验证码已失效");
			return msg;
		}

		if (StrUtil.isNull(params.get("rand"))) {
			msg = new ResultMsg("F", "验证码不能为空");
			return msg;
		}
		if (!params.get("rand").equals(randCode)) {
			msg = new ResultMsg("F", "验证码错误");
			return msg;
		}
		// The code is removed from the session only after a match, so each captcha can pass once.
		// Failed attempts leave it in place.
		request.getSession().removeAttribute("randCode");
		return msg;
	}

	/** 验证邮箱验证码 */
	private ResultMsg checkEmailCode(HttpServletRequest request, Map<String, String> params) {
		ResultMsg msg = new ResultMsg("T", "验证成功");
		if (StrUtil.isNull(params.get("emailCode"))) {
			msg = new ResultMsg("F", "验证码不能为空");
			return msg;
		}
		String randCode = String.valueOf(request.getSession().getAttribute("mailCode"));
		// The submitted emailCode must equal the session mailCode stored by sendCode.
		if (!params.get("emailCode").equals(randCode)) {
			msg = new ResultMsg("F", "验证码错误");
			return msg;
		}
		String o_email = (String) request.getSession().getAttribute("reg_username");
		String n_email = params.get("username");
		// The code is also tied to the address it was sent to. For example, a code mailed to a@x
		// with username b@x fails with the same error as a wrong code.
		if (!o_email.equals(n_email)) {
			msg = new ResultMsg("F", "验证码错误");
			return msg;
		}

		return msg;
	}

	/** 邮箱修改密码 */
	private void setUserPwd(HttpServletRequest request, HttpServletResponse response, Map<String, String> params) throws ServletException, IOException {
		if (ToolsUtil.isNull(params.get("rand"))) {
			response.sendRedirect(request.getContextPath());
			return;
		}
		long toDay = System.currentTimeMillis();
		String encryKey = params.get("rand");
		// rand is a millisecond timestamp; a non-numeric value throws NumberFormatException.
		long randL = Long.valueOf(encryKey).longValue();
		long cha = toDay - randL;
		// The link is valid for 0 < now - rand <= 86400000, which is 24 hours. For example, rand
		// one hour ago gives cha = 3600000 and passes, while a future rand gives cha <= 0 and
		// fails.
		if ((cha <= 86400000L) && (cha > 0L)) {
			// 验证成功
			String email1 = TeaUtil.decryptByTea(params.get("e"));
			String userEname = TeaUtil.decryptByTea(params.get("u"));
			request.setAttribute("userEname", userEname);
			request.setAttribute("userEmail", email1);
			request.getSession().setAttribute("pwdUserEname", userEname);// 此帐号可不凭旧密码重设密码

			request.getRequestDispatcher("/doSendPage?toPage=res002").forward(request, response);
		} else {
			gotoErrorPage(request, response, "邮箱验证链接已失效");
		}
	}

	private void gotoIndex(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getContextPath();
		String csetUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + path;
		String gotoURL = request.getParameter("go");
		if (StrUtil.isNull(gotoURL)) {
			gotoURL = csetUrl;
		} else if (!gotoURL.startsWith("http")) {
			gotoURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + gotoURL;
		}

		String login_url = ConfigUtil.getInstance().findValueByKey("uct_server");
		String tokenId = String.valueOf(request.getSession().getAttribute("tokenId"));
		String reqParams = "";
		if ("T".equals(ConfigUtil.getInstance().findValueByKey("is_url_params"))) {
			// With is_url_params set to T, the remaining request parameters (excluding doCode and
			// go) are passed on. isNov is expected to yield them with a "?" prefix when non-empty,
			// or leave them unchanged otherwise.
			reqParams = PassportHelper.getInstance().getReqParams(request, "doCode,go");
			reqParams = PassportHelper.getInstance().isNov(reqParams, reqParams, "?" + reqParams);
		}
		ArrayList<String> lst = new ArrayList<String>();
		StringBuffer tokenUrl = new StringBuffer();
		lst.add(login_url);
		lst.add(tokenId);
		lst.add(gotoURL + reqParams);
		lst.add("apache");
		lst.add(csetUrl);
		// The five values are sorted before hashing, so the SHA1 depends on the set of values, not
		// on the order they were added. The receiver must sort the same five strings, including
		// the constant "apache", to reproduce ptlang.
		Collections.sort(lst);
		String sha1Rtn = PassportHelper.getInstance().SHA1(lst);

		String login_pass = ConfigUtil.getInstance().findValueByKey("login.pass");
		// With login.pass set to T, the redirect carries the signature, tokenId, go and cset as
		// query parameters. Otherwise it goes to the bare uct_server URL.
		if ("T".equals(login_pass)) {
			tokenUrl.append(login_url);
			tokenUrl.append("?").append("ptlang=" + sha1Rtn);
			tokenUrl.append("&").append("tokenId=" + tokenId);
			tokenUrl.append("&").append("go=" + gotoURL + reqParams);
			tokenUrl.append("&").append("cset=" + csetUrl);
		} else {
			tokenUrl.append(login_url);
		}
		response.sendRedirect(tokenUrl.toString());
	}

	/** 获取用户登录信息 */
	private void setLoginUser(HttpServletRequest request) {
		// A session user already present is left as is. Only when PBOSSOTools finds none are the
		// cookies consulted.
		LoginUser loginUser = PBOSSOTools.getLoginUser(request);
		if (null == loginUser) {
			try {
				String cookieValue = PassportHelper.getInstance().getCurrCookie(request);
				String value = PassportHelper.getInstance().getCurrCookie(request, "_uc.sso");
				// Both the current passport cookie and the "_uc.sso" cookie must be non-empty.
				// Only the first is sent to the user center to rebuild the login user.
				if (StrUtil.isNotNull(cookieValue) && StrUtil.isNotNull(value)) {
					loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(cookieValue);
					if (null != loginUser) {
						request.getSession().setAttribute("loginUser", loginUser);
					}
				}
			} catch (Exception e) {
				// 获取失败时按未登录处理
			}
		}
	}
}
