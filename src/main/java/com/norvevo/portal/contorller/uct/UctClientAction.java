package com.norvevo.portal.contorller.uct;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.PostHttp;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @description 登录相关接口
 */
@ResultFullAnntation(name = "uctClientAction", urlPatterns = "/res/client/*")
public class UctClientAction extends SupperAction {
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	@Override
	protected void doInvoke(HttpServletRequest request,
			HttpServletResponse response, String methodType) throws Exception {
		Method method = doInvoke(this.getClass(), request, response, methodType, "");
		if (null != method) {
			Object obj = method.invoke(this, new Object[] { request,
					response });
			if (!ToolsUtil.isEmpty(obj)) {
				JSONObject json = JSONObject.fromObject(obj);
				this.outputJson(json.toString(), response,
						request.getParameter("callback"));
			}
		} else {
			this.gotoErrorPage(request, response, "请求方式有误或请求地址未定义");
		}
	}

	/**
	 * The order of steps matters: the login URL is checked first, then the captcha, and only then
	 * is the remote login called, so a failed captcha never reaches the login service.
	 */
	@RequestMapping(value = "login", method = "post")
	protected void login(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ResultMsg resultMsg = new ResultMsg("F", "登录失败");
		Map<String, String> params = getParameterMap(request);
		// Only parameter names are logged, not their values.
		log.info("login params-->" + params.keySet());
		String service_login_url = ConfigUtil.getInstance().getLocalByKey(
				"config.properties", "service_login_url");
		log.info("service_login_url-->" + service_login_url);
		if (StrUtil.isNull(service_login_url)) {
			gotoErrorPage(request, response, "服务端登录地址未设置！");
			return;
		}
		// 登录前检查验证码
		resultMsg = checkRandCode(request, params);
		// 验证码检测未通过
		if (null != resultMsg) {
			gotoErrorPage(request, response, resultMsg.getMsg());
			return;
		}
		JSONObject paramsJson = JSONObject.fromObject(params);
		// The whole parameter map, including rand, is posted as a JSON body. An empty reply skips
		// the session step and is still written back.
		String resultStr = PostHttp.postHttpEntityJson(service_login_url,
				paramsJson.toString());

		if (!StrUtil.isNull(resultStr)) {
			JSONObject res_json = JSONObject.fromObject(resultStr);
			String msg = String.valueOf(res_json.get("msg"));
			String flag = String.valueOf(res_json.get("flag"));
			// Only a "T" flag stores a session user. It is rebuilt from the user center using the
			// userEname and tokenId in the reply's loginUser, which must be a JSON object or the
			// cast fails.
			if ("T".equals(flag)) {
				JSONObject loginUser_json = (JSONObject) res_json
						.get("loginUser");
				String userEname = String.valueOf(loginUser_json
						.get("userEname"));
				String tokenId = String
						.valueOf(loginUser_json.get("tokenId"));
				LoginUser loginUser = PBOSSOTools.getLoginUserFromUserCenter(
						userEname, tokenId);
				request.getSession().setAttribute("loginUser", loginUser);
			}
		}
		log.info("登录结果：" + resultStr);
		// The remote reply is passed through verbatim, for success and failure alike, with no
		// callback.
		this.outputJson(resultStr, response, "");
		return;
	}

	/**
	 * 退出
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "logout", method = "get")
	protected void logout(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ResultMsg msg = new ResultMsg("F", "退出失败");
		// The token comes from the default passport cookie and the user name from the "_uc.sso"
		// cookie. Both are sent to the SSO service along with the configured sysEname and the
		// caller's remote address.
		String tokenCookie = PassportHelper.getInstance().getCurrCookie(
				request);
		String userEname = PassportHelper.getInstance()
				.getCurrCookie(request, "_uc.sso");
		Map<String, String> param = getParameterMap(request);
		log.info("logout params-->" + param);
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(param);
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		params.put("tokenId", tokenCookie);
		params.put("userEname", userEname);
		String sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
		params.put("sysEname", sysEname);
		params.put("sysAccreditip", request.getRemoteAddr());
		ResultEntity entity = LoadRpcService.service().doServiceClient(
				"ssoService", "logout", params,
				PortalPubFactory.getInstance().getRpcInfo("sso"));
		// Logout counts as done only when the RPC result is "true" and a non-empty entity came
		// back. Otherwise the "F" message is written and cookies and session are left untouched.
		if ("true".equals(entity.getResult())
				&& !ToolsUtil.isEmpty(entity.getEntity())) {
			Map<String, Object> logMap = new HashMap<String, Object>();
			LoginUser loginUser = (LoginUser) request.getSession()
					.getAttribute("loginUser");
			logMap.put("log_userEname", null == loginUser ? userEname : loginUser.getUserEname());
			// 清理原有登录信息
			clearLoginInfo(request, response);
			msg = new ResultMsg("T", "退出成功");
		}
		String resultStr = JSONObject.fromObject(msg).toString();
		log.info("[" + userEname + "]退出结果：" + resultStr);
		this.outputJson(resultStr, response, "");
		return;
	}

	/** 校验验证码 */
	@SuppressWarnings("unused")
	private ResultMsg checkRandCode(HttpServletRequest request,
			Map<String, String> params) {
		// The check is on unless config sets if_randCode to "F"; a missing setting defaults to
		// "T". The method returns null on a pass and a failure ResultMsg otherwise.
		String if_randCode = StrUtil.doNull(ConfigUtil.getInstance()
				.getLocalByKey("config.properties", "if_randCode"), "T");
		if ("F".equals(if_randCode)) {
			return null;
		}
		ResultMsg msg = null;
		// 验证码校验通过后即失效，会话中没有验证码时不再放行
		String session_randCode = String.valueOf(request.getSession()
				.getAttribute("randCode"));
		if (ToolsUtil.isNull(session_randCode)) {
			return new ResultMsg("F", "验证码已失效");
		}
		// The checks run in order: a session code must exist, rand must be supplied, and then the
		// two must match exactly and case-sensitively, so "AbC" against "abc" fails.
		if (StrUtil.isNull(params.get("rand"))) {
			msg = new ResultMsg("F", "验证码不能为空");
			return msg;
		}
		if (params.get("rand").equals(session_randCode)) {
			request.getSession().removeAttribute("randCode");// 校验通过即失效
			return msg;
		} else {
			msg = new ResultMsg("F", "验证码错误");
			return msg;
		}
	}

	/** 清理登录信息 */
	@SuppressWarnings("rawtypes")
	private void clearLoginInfo(HttpServletRequest request,
			HttpServletResponse response) {
		Cookie[] cookies = request.getCookies();
		try {
			// Each incoming cookie is answered with a same-named cookie on path "/" with max age
			// 0, which tells the browser to drop it. With no cookies, getCookies returns null; the
			// resulting exception is caught, so session cleanup still runs.
			for (int i = 0; i < cookies.length; i++) {
				Cookie cookie = new Cookie(cookies[i].getName(), null);
				cookie.setMaxAge(0);
				cookie.setPath("/");
				response.addCookie(cookie);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Attribute names are copied out first, so removal does not happen while the session's
		// enumeration is being walked.
		ArrayList lst = new ArrayList();
		Enumeration enumer = request.getSession().getAttributeNames();
		while (enumer.hasMoreElements()) {
			lst.add(enumer.nextElement());
		}
		for (int i = 0; i < lst.size(); i++) {
			request.getSession().removeAttribute(lst.get(i).toString());
		}
	}
}
