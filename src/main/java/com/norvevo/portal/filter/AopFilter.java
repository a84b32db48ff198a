/*
 * Decides for each request whether to pass it down the chain, redirect it to the single sign-on
 * login, answer a mobile client with a JSON failure, or handle the /logout and /cset endpoints.
 * Requests with a listed static suffix pass at once. Any other request first goes through the
 * security check, and a token is then taken from the session cache or the cookie, or from the URL
 * tokenId on mobile. That token is checked either by a WeChat user lookup or by auditTokenAndSso,
 * which caches each confirmed token. Any request not settled by then falls to the bottom block,
 * which builds a signed login URL with doSsoFilter. State such as oscache, login_url, sysEname,
 * cookieName, customLogin, whiteMap and sessionKey comes from PortalPubSuperFilter.
 */
package com.norvevo.portal.filter;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.client.IBaseReplaceCard;
import com.norvevo.client.UctCoreClient;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.common.XmlWhiteUtils;
import com.norvevo.passport.entity.Token;
import com.norvevo.portal.common.oscache.OsCacheManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.common.util.PortalUtil;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.RequestTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.Role;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全认证 过滤器
 */
public class AopFilter extends PortalPubSuperFilter {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		// These three headers stop browsers and proxies from caching a response whose content
		// depends on the login state.
		resp.setDateHeader("expires", 0);
		resp.setHeader("Cache-Control", "no-cache");
		resp.setHeader("pragma", "no-cache");
		req.setCharacterEncoding("UTF-8");
		String path_ = req.getContextPath();
		String basePath_ = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + path_
				+ "/";
		req.getSession().setAttribute("outUrl", basePath_);
		String uri = req.getRequestURI();
		String suffix = PassportHelper.getInstance().parseUrlSuffix(uri);
		// 在白名单里的服务，放行
		if (StrUtil.isNotNull(suffix)) {
			suffix = suffix.toLowerCase();
			// Wrapping both sides in commas matches whole entries only: with SUFFIX "js,css",
			// suffix "js" finds ",js," but suffix "s" does not match.
			if (("," + SUFFIX + ",").contains("," + suffix + ",")) {
				chain.doFilter(req, resp);
				return;
			}
		}
		// 初始化相关值
		super.initValue();
		// 1.安全拦截，返回true跳转到错误页面
		boolean checkFlag = checkSecurity(req);
		if (checkFlag) {
			logger.error("拦截安全攻击：" + checkFlag);
			sendErrorPage(req, resp);
			return;
		}

		// 优先取会话缓存中的tokenId，其次取cookie中的tokenId
		String tokenCookie = PassportHelper.getInstance().getCurrCookie(req);
		// A missing cache entry becomes the text "null" here rather than a Java null, and that
		// text is what doNull receives.
		String seTokenId = String.valueOf(oscache.get(req.getSession().getId()));
		seTokenId = StrUtil.doNull(seTokenId, tokenCookie);
		String path = req.getContextPath();

		String pkt = req.getParameter("tokenId");
		/**
		 * 获取URL中tokenId的参数，可能传递过来的是字符串undefined 需要转换
		 */
		if ("undefined".equalsIgnoreCase(pkt)) {
			pkt = "";
		}
		/**
		 * 移动端优先使用URL中的tokenId pkt
		 */
		boolean isMobile = PortalPubFactory.getInstance().judgeIsMobile(req);
		String tokenId = seTokenId;
		if (isMobile) {
			// On mobile a non-empty URL tokenId takes precedence over the session or cookie token.
			tokenId = StrUtil.doNull(pkt, tokenId);
		}
		// 2.核心校验 验证tokenid的正确性
		// 再次做一次核验
		boolean tokenMark = false;
		String mobileType = request.getParameter("userAgent");
		// For "wx" clients the token counts as valid only if a WeChat user can be loaded for it;
		// auditTokenAndSso is not called.
		if ("wx".equals(mobileType)) {
			tokenMark = StrUtil.isNotNull(tokenId)
					&& !ToolsUtil.isEmpty(PortalUtil.getInstance().getUserForWx(tokenId));
		} else {
			// Reloads the inherited settings when the configuration file has changed, so the
			// checks below use the current values.
			if (ConfigUtil.getInstance().checkFileUpdate("")) {
				initValue();
			}
			// 存在tokenId并且不是登出或cset请求
			if ((StrUtil.isNotNull(tokenId) && !uri.equals((path + "/logout"))) && !uri.equals((path + "/cset"))) {
				tokenMark = auditTokenAndSso(tokenId, tokenCookie, req, resp);
			}
		}
		LoginUser loginUser = PortalUtil.getInstance().getLoginUser(req);
		// A mobile request with a valid token loads the user if the session has none, caches it
		// under tokenId, and passes.
		if (isMobile) {
			if (tokenMark) {
				if (ToolsUtil.isEmpty(loginUser)) {
					if ("wx".equals(mobileType)) {
						loginUser = PortalUtil.getInstance().getUserForWx(tokenId);
					} else {
						loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(tokenId);
					}
				}
				if (!ToolsUtil.isEmpty(loginUser)) {
					OsCacheManager.getInstance().putLoginUser(tokenId, loginUser);
				}
				chain.doFilter(req, resp);
				return;
			} else {
				// No token arrived with this request: the cookie is cleared, and if a cached
				// session token still existed, the client gets a JSON "F" result and nothing else.
				// Otherwise control falls through to the login handling below.
				if (StrUtil.isNull(tokenCookie) && StrUtil.isNull(pkt)) {
					clearCookie(req, resp, "/");
					if (StrUtil.isNotNull(tokenId)) {
						ResultMsg msg = new ResultMsg("F", "登录tokenId已失效");
						JSONObject json = JSONObject.fromObject(msg);
						if (StrUtil.isNotNull(json.toString())) {
							response.setContentType("text/html;charset=UTF-8");
							PrintWriter out = response.getWriter();
							out.print(json);
							out.flush();
							out.close();
						}
						return;
					}
				}
			}
		} else {
			// A desktop request with no session or cookie token but with a URL tokenId is sent to
			// a login URL that carries that tokenId.
			if (StrUtil.isNull(tokenId) && StrUtil.isNotNull(pkt)) {
				String clientUrl = doSsoFilter(req, resp, tokenId, pkt);
				resp.sendRedirect(clientUrl);
				return;
			} else if (tokenMark) {
				loginUser = doUctFilter(req, resp, tokenId);
				if ((!req.getRequestURI().equals(path + "/logout")) && (!req.getRequestURI().equals(path + "/cset"))
						&& !ToolsUtil.isEmpty(loginUser)) {
					//本地登录
					String localFlag = ConfigUtil.getInstance().findValueByKey("local_user");
					// With local_user "T", the class named by reflect_path is created and asked to
					// replace the card. A false result redirects to the context root; an exception
					// is only logged, and the request continues.
					if ("T".equals(localFlag)) {
						String reflectPath = ConfigUtil.getInstance().findValueByKey("reflect_path");
						try {
							if (StrUtil.isNotNull(reflectPath)) {
								Class<?> clazz = Class.forName(reflectPath);
								IBaseReplaceCard replaceCard = (IBaseReplaceCard) clazz.newInstance();
								boolean flag = replaceCard.replaceCard(loginUser, req, resp);
								if (!flag) {
									resp.sendRedirect(req.getContextPath() + "/");
									return;
								}
							}
						} catch (Exception e) {
							logger.error("异常", e);
						}
					}
					String NORIGHT_URL = (String) UctCoreClient.getConf_Map().get("noright_url");
					// The request is passed on both when a noright_url prefix matches the context
					// path and when none does.
					if (ToolsUtil.isNotNull(NORIGHT_URL)) {
						String[] wus = NORIGHT_URL.split(",");
						for (int i = 0; i < wus.length; i++) {
							String wurl = wus[i];
							if (ToolsUtil.isNotNull(wurl)) {
								if (path.startsWith(wurl)) {
									chain.doFilter(req, resp);
									return;
								}
							}
						}
					}
					chain.doFilter(req, resp);
					return;
				}
			}
		}
		// Reached only when no branch above has answered; the login URL is built here for the
		// handlers below.
		String loginUrl = doSsoFilter(req, resp, tokenId, "");
		if (req.getRequestURI().equals(path + "/logout")) {
			doLogout(req, resp, chain, tokenId, loginUrl);
		} else if (req.getRequestURI().equals(path + "/cset")) {
			setCookie(req, resp);
		} else {
			// A desktop request with a valid token but no loadable user still passes here.
			if (tokenMark) {
				chain.doFilter(req, resp);
				return;
			}
			if ((!StrUtil.isNull(tokenId)) || (null != loginUser)) {
				// 清除失效的cookie
				clearCookie(req, resp, "/");
			}

			// Requests without a usable login pass only if their path is whitelisted; all others
			// are redirected to the custom login page or the root.
			boolean mark = whitePathFilter(uri, req);
			if (mark) {
				chain.doFilter(req, resp);
				return;
			}
			// {customLogin: null} sendRedirect null:NullPointerException
			resp.sendRedirect(req.getContextPath() + StrUtil.doNull(customLogin, "/"));
		}
	}

	/**
	 * Looks up the user in the session, then in the OS cache by tokenId, and finally in the user
	 * center, but only when a _uc.sso cookie is present. A null tokenId clears the cookie and
	 * returns whatever the session held. Any user found is stored under sessionKey.
	 */
	private LoginUser doUctFilter(HttpServletRequest request, HttpServletResponse response, String tokenId) {
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute(sessionKey);
		if (ToolsUtil.isNull(tokenId)) {
			clearCookie(request, response, "/");
		} else if ((null == loginUser)) {
			loginUser = OsCacheManager.getInstance().getLoginUser(tokenId);
			if (null == loginUser) {
				// 仅当_uc.sso存在时才调用用户中心，否则直接返回null
				String value = PassportHelper.getInstance().getCurrCookie(request, "_uc.sso");
				if (ToolsUtil.isNull(value)) {
					return null;
				}
				loginUser = UctCoreClient.getLoginUserFromUserCenterSso("", tokenId);
			}
			if (!ToolsUtil.isEmpty(loginUser)) {
				// Records which token the session user was resolved from.
				request.getSession().setAttribute("cookieToken", tokenId);
			}
		}
		if (!ToolsUtil.isEmpty(loginUser)) {
			request.getSession().setAttribute(sessionKey, loginUser);
			// Roles are fetched only once per session, and only when a non-empty list comes back.
			if (ToolsUtil.isEmpty(request.getSession().getAttribute("loginUserRoles"))) {
				List<Role> roles = PBOSSOTools.getRolesForLoginUser(request);
				if (!ToolsUtil.isEmpty(roles)) {
					request.getSession().setAttribute("loginUserRoles", roles);
				}
			}
		}
		return loginUser;
	}

	/**
	 * 安全校验 ，拼接loginUrl
	 *
	 * @param request
	 * @param response
	 * @param tokenId
	 *            校验tokenID
	 * @param pkt
	 *            充值tokenID
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String doSsoFilter(HttpServletRequest request, HttpServletResponse response, String tokenId, String pkt)
			throws UnsupportedEncodingException {
		// Returns either the bare login_url or login_url with a SHA1 digest over a sorted list of
		// values. Sorting fixes the order of the hash input no matter how the list was filled.
		String path = request.getServletPath();
		String gotoURL = request.getParameter("go");
		String csetUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ path;
		// 记录当前完整sso 请求地址=> 返回地址
		if (gotoURL == null) {
			gotoURL = request.getRequestURL().toString();
		}
		String reqParams = "";
		// With is_url_params "T", the request's other parameters (all but go) are kept so the
		// return address keeps them.
		boolean isGetUrlParam = "T".equals(ConfigUtil.getInstance().findValueByKey("is_url_params")) ? true : false;// 是否需要返回url跟着的参数
		if (isGetUrlParam) {
			// 获取请求中的参数
			reqParams = PassportHelper.getInstance().getReqParams(request, "go");
			reqParams = PassportHelper.getInstance().isNov(reqParams, reqParams, ("?" + reqParams));
		}

		// 重新获取登录路径
		ArrayList<String> lst = new ArrayList<String>();
		// 当cookie不存在tokenId并且pkt（tokenId变换）存在时，需要重新生成跳转地址
		if (StrUtil.isNull(tokenId) && StrUtil.isNotNull(pkt)) {
			StringBuffer tokenUrl = new StringBuffer();
			lst.add(login_url);
			lst.add(pkt);
			lst.add(gotoURL + reqParams);
			lst.add("apache");
			lst.add(csetUrl);
			Collections.sort(lst);

			String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
			logger.info("login_url=" + login_url + "====" + "pkt=" + pkt);
			if ("T".equals(login_pass)) {
				tokenUrl.append(login_url);
				tokenUrl.append("?");
				tokenUrl.append("ptlang=" + sha1Rtn);
				tokenUrl.append("&");
				tokenUrl.append("tokenId=" + pkt);
				tokenUrl.append("&");
				tokenUrl.append("go=" + gotoURL + reqParams);
				tokenUrl.append("&");
				tokenUrl.append("cset=" + csetUrl);
			}else {
				tokenUrl.append(login_url);
			}
			request.removeAttribute("tokenId");
			return tokenUrl.toString();
		}
		String cset = csetUrl + "/cset";
		// 上级系统sso 首页
		lst.add(login_url);// (login_url) sso 登陆页面 activex
		lst.add(sysEname); // (sysEname) 当前系统code
		lst.add(cset); // (cset)回调地址
		// On logout the return address is signed without its query parameters.
		if (request.getRequestURI().equals((path + "/logout"))) {
			lst.add(gotoURL);// (gotoURL)登清出后，返回的页面地址的加密key 不带参数。
		} else {
			lst.add(gotoURL + reqParams);// (gotoURL) +getUrl 同time 有值需加上。
		}
		lst.add("apache");// (iConfig 串口值)

		// 排序加密密钥
		Collections.sort(lst);
		String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
		// 登陆地址拼接
		StringBuffer loginUrl = new StringBuffer();
		if ("T".equals(login_pass)) {
			loginUrl.append(login_url);
			loginUrl.append("?");
			loginUrl.append("_client=" + sha1Rtn);
			loginUrl.append("&");
			loginUrl.append("sys=" + sysEname);
			loginUrl.append("&");
			loginUrl.append("cset=" + URLEncoder.encode(cset, "UTF-8"));
			loginUrl.append("&");
			// gotoURL is URL-encoded before reqParams are appended, so the "?a=1" part stays
			// readable as query text.
			loginUrl.append("go=" + URLEncoder.encode(gotoURL, "UTF-8") + reqParams);
		}else {
			loginUrl.append(login_url);
			
		}
		return loginUrl.toString();
	}

	/**
	 * 验证tokenId 以及 sso检验
	 *
	 * @param tokenId
	 *            校验值,做本地缓存校验
	 * @param cookieId
	 *            cookie中的tokenId
	 * @param req
	 *            HttpServletRequest
	 * @param resp
	 *            HttpServletResponse
	 * @return
	 */
	private boolean auditTokenAndSso(String tokenId, String cookieId, HttpServletRequest req, HttpServletResponse resp) {
		if (StrUtil.isNotNull(tokenId)) {
			// Only the part before the first "|" is checked, so "abc|xyz" is treated as "abc".
			String ss[] = tokenId.split("\\|");
			tokenId = ss[0];
			String jsonStr = "";
			// 手动将检查token的数据放至缓存，提升响应速度
			String cacheKey = "checkToken_" + tokenId;
			Object cacheObj = oscache.get(cacheKey);
			// null if not exist
			if (StrUtil.isNotNull(String.valueOf(cacheObj)) && StrUtil.isNotNull(cookieId)) {
				return true;
			}
			try {
				// A token unknown to the passport service makes the check fail, and no cookies are
				// set.
				Token token = PassportHelper.getToken(tokenId);
				if (token == null) {
					return false;
				}
				Cookie ticket = new Cookie(cookieName, tokenId);
				ticket.setPath("/");
				// maxAge -1 makes both cookies last only for the browser session.
				ticket.setMaxAge(-1);
				resp.addCookie(ticket);
				// 记录 _uc.sso= userenmae
				Cookie ucssoCKey = new Cookie("_uc.sso", token.getUserId());
				ucssoCKey.setPath("/");
				ucssoCKey.setMaxAge(-1);
				resp.addCookie(ucssoCKey);
				// Caching the Token lets later requests with the cookie skip the passport lookup.
				oscache.put(cacheKey, token);
				return true;
			} catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
		}
		return false;
	}

	/**
	 * 白名单过滤
	 *
	 * @param uri
	 *            请求URL
	 * @param req
	 *            HttpServletRequest
	 * @return
	 */
	protected boolean whitePathFilter(String uri, HttpServletRequest req) {
		String path = req.getServletPath();
		// Paths containing sendPage.action or /admin/ are never whitelisted, whatever the lists
		// say.
		if ((path.indexOf("sendPage.action") != -1 || path.indexOf("/admin/") != -1)) {
			return false;
		}
		// Fills whiteMap for sysCode before the whiteUrl and whiteParadigm lists are read.
		XmlWhiteUtils.getInstance().deWhiteXml(whiteMap, sysCode);
		String whiteUrl = "/error.action,/errorPage,";
		if (StrUtil.isNotNull(whiteUrl)) {
			String[] wus = whiteUrl.split(",");
			for (int i = 0; i < wus.length; i++) {
				String wurl = wus[i];
				if (StrUtil.isNotNull(wurl)) {
					if (path.startsWith(wurl)) {
						return true;
					}
				}
			}
		}
		ArrayList<String> whiteUrl2 = (ArrayList<String>) whiteMap.get("whiteUrl");
		ArrayList<String> whiteParadigm = (ArrayList<String>) whiteMap.get("whiteParadigm");
		// 1.先对白名单进行匹配 去除发布项目名称之后的
		String ctx = req.getContextPath();
		// Drops the context path, so "/app/login" under "/app" is compared as "/login".
		uri = uri.substring(ctx.length());
		if (whiteUrl2.contains(uri)) {
			return true;
		}
		// 2.白名单策略对url匹配
		int wp = whiteParadigm.size();
		// A bare "/" skips the pattern matching.
		if (uri.length() > 1) {
			for (int i = 0; i < wp; i++) {
				if (whiteParadigm.get(i).contains("*")) {
					String wdir = whiteParadigm.get(i).replace("*", "");
					int s = uri.indexOf(wdir);
					if (s == 0) {
						return true;
					}
				} else if (!"".equals(whiteParadigm.get(i))) {
					int s = uri.indexOf(whiteParadigm.get(i));
					if (s == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// *************************************************************/
	// 以下都是私有方法
	// *************************************************************/

	/**
	 * 退出登陆
	 *
	 * @param req
	 *            request
	 * @param resp
	 *            response
	 * @param chain
	 *            Filtter 链
	 * @param tokenCookie
	 *            cookie中tokebID
	 * @param loginUrl
	 *            登录地址（未使用）
	 */
	private void doLogout(HttpServletRequest req, HttpServletResponse resp, FilterChain chain, String tokenCookie,
			String loginUrl) {
		try {
			// 1.获取返回地址，优先取本站的go参数，其次是自定义登录页，再次是默认地址
			String go = req.getParameter("go");
			// go is used only if the context path plus go is a local URL. Otherwise customLogin is
			// used, and "/index.jsp" if that is empty.
			String gotoURL = StrUtil.doNull(isLocalUrl(req, req.getContextPath() + go) ? go : null,
					StrUtil.doNull(customLogin, "/index.jsp"));
			// With no token there is nothing to sign out of, so the cookie is cleared and the user
			// is redirected.
			if (StrUtil.isNull(tokenCookie)) {
				clearCookie(req, resp, "/");
				resp.sendRedirect(req.getContextPath() + gotoURL);
				return;
			}
			long startlong = System.currentTimeMillis();
			// The user name is used only in the log line below; the session "message" attribute is
			// the fallback.
			String userEname = PassportHelper.getInstance().getCurrCookie(req, "_uc.sso");
			if (StrUtil.isNull(userEname)) {
				userEname = (String) req.getSession().getAttribute("message");
			}
			Token token = PassportHelper.getToken(tokenCookie);

			// 2.验证通过，调用单点；tokenId已失效时只清除本地cookie
			JSONObject result = token == null ? null : ssoSend(tokenCookie, RequestTools.getIp(req), "logout", token.getUserId());
			// If the logout call fails, the cookie is kept, but the redirect still happens. An
			// exception is logged, and no response is written.
			if (result == null || result.getBoolean("result")) {
				clearCookie(req, resp, "/");
				logger.warn("logout : userEname=" + userEname + ";" + (System.currentTimeMillis() - startlong));
			} else {
				logger.info("passport msg : 与统一登录系统通讯失败,操作[证书认证]失败");
			}
			// 3.重定向到地址页面
			resp.sendRedirect(req.getContextPath() + gotoURL);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Handles the /cset callback: the ticket parameter is looked up as a token, and both cookies
	 * are set only if that lookup succeeds.
	 */
	private void setCookie(HttpServletRequest req, HttpServletResponse resp) {
		String token = req.getParameter("ticket");
		// 票据须经单点登录校验，_uc.sso取自校验后的票据
		Token ssoToken = PassportHelper.getToken(token);
		String ucsso = ssoToken == null ? null : ssoToken.getUserId();
		String gotoURL = req.getParameter("go");
		Cookie ticket = new Cookie(cookieName, token);
		ticket.setPath("/");
		ticket.setMaxAge(-1);
		Cookie ucssoCKey = new Cookie("_uc.sso", ucsso);
		ucssoCKey.setPath("/");
		ucssoCKey.setMaxAge(-1);
		try {
			if (ssoToken != null) {
				resp.addCookie(ticket);
				resp.addCookie(ucssoCKey);
			}
			if (StrUtil.isNotNull(gotoURL)) {
				// "|" in go stands for "&", and the ticket is removed: "/app/p?tokenId=t1|x=2"
				// becomes "/app/p?tokenId=t1&x=2", and then "/app/p?x=2".
				gotoURL = gotoURL.replaceAll("\\|", "&");
				if (gotoURL.indexOf("?tokenId=") != -1) {
					gotoURL = gotoURL.replaceAll("tokenId=" + token + "&", "");
				} else {
					gotoURL = gotoURL.replaceAll("&tokenId=" + token, "");
				}
				// 只跳转本站地址，其它地址回到首页
				resp.sendRedirect(isLocalUrl(req, gotoURL) ? gotoURL : req.getContextPath() + "/");
			}
		} catch (IOException e) {
			logger.warn(e.getMessage());
		}
	}
}
