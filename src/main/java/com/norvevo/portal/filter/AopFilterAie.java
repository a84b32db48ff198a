/*
 * Authenticates each portal request against a single sign-on ticket, then either passes it down
 * the chain, answers with a JSON failure or redirects to a login page. doFilter drives the flow.
 * Static suffixes skip everything and security checks come next. The ticket, taken from the
 * session cache or the cookie, is then verified by auditTokenAndSso, or by a user lookup when
 * userAgent=wx. Verified desktop requests go through doUctFilter, which keeps the LoginUser and
 * its roles in the session. Unverified requests reach doSsoFilter for a signed login URL and then
 * the /logout, /cset or white-list handling.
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

public class AopFilterAie extends PortalPubSuperFilter
{
  
  private Logger logger = LoggerFactory.getLogger(getClass());

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest)request;
    HttpServletResponse resp = (HttpServletResponse)response;
    // Expiry zero plus the no-cache headers keep browsers and proxies from serving a stored
    // authenticated page.
    resp.setDateHeader("expires", 0);
    resp.setHeader("Cache-Control", "no-cache");
    resp.setHeader("pragma", "no-cache");
    req.setCharacterEncoding("UTF-8");

    String contextPath = req.getContextPath();
    String basePath  = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + contextPath + "/";
    req.getSession().setAttribute("outUrl", basePath);
    String uri = req.getRequestURI();
    
     //设置静态文件不过滤
      String suffix = PassportHelper.getInstance().parseUrlSuffix(uri);
      if(StrUtil.isNotNull(suffix)){
      	suffix = suffix.toLowerCase();
      	// Wrapping both SUFFIX and the suffix in commas makes the match whole-item: with a SUFFIX
      	// of js,css the suffix s becomes ,s, and does not match ,js,css,.
      	if(("," + SUFFIX + ",").contains("," + suffix + ",")){
      		chain.doFilter(req, resp);
      		return;
      	}
      }

    
    //检测安全攻击直接拦截
    boolean checkFlag = this.checkSecurity(req);
    // A flagged request gets the error page and never reaches the token checks.
    if(checkFlag){
    	log.error("拦截安全攻击："+checkFlag);
    	this.sendErrorPage(req, resp);
    	return;
    }
    
    String tokenCookie = PassportHelper.getInstance().getCurrCookie(req); // 获得ticket

    // The ticket cached under the session id is preferred, and doNull supplies the cookie ticket
    // as the fallback.
    String seTokenId = String.valueOf(oscache.get(req.getSession().getId()));
    seTokenId = StrUtil.doNull(seTokenId, tokenCookie);

    String path = req.getContextPath();
    boolean isMobile = PortalPubFactory.getInstance().judgeIsMobile(req);
    String tokenId = seTokenId;

    if (uri.indexOf("login") > -1){
    	
      log.info("请求来源 [移动端] - [" + req.getHeader("User-agent") + "]");
    }
    boolean tokenMark = false;
    String mobileType = request.getParameter("userAgent");
    // WeChat clients (userAgent=wx) are verified by looking the user up by ticket instead of
    // through auditTokenAndSso.
    if ("wx".equals(mobileType))
    {
      tokenMark = StrUtil.isNotNull(tokenId) && !ToolsUtil.isEmpty(PortalUtil.getInstance().getUserForWx(tokenId));
    }
    else{
    	// Configuration-derived values are reloaded when checkFileUpdate reports a change, before
    	// the token is audited with them.
    	if (ConfigUtil.getInstance().checkFileUpdate("")){
    		initValue();
    	}
    	// /logout and /cset are excluded so that their handlers below run; tokenMark stays false
    	// for them.
    	if (StrUtil.isNotNull(tokenId) && !uri.equals(path + "/logout") && !uri.equals(path + "/cset")){
    		tokenMark = auditTokenAndSso(tokenId, tokenCookie, req, resp);
    	}
    }
    LoginUser loginUser = PortalUtil.getInstance().getLoginUser(req);

    
    
    // Mobile requests are never redirected here: a verified one passes with its user cached, an
    // unverified one with a ticket gets a JSON failure.
    if (isMobile)
    {
      if (tokenMark)
      {
        if (ToolsUtil.isEmpty(loginUser))
        {
          if ("wx".equals(mobileType)){
            loginUser = PortalUtil.getInstance().getUserForWx(tokenId);
          }
          else{
            loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(tokenId);
          }
        }
        if (!ToolsUtil.isEmpty(loginUser)) {
          // Caching the user under the ticket lets the OsCacheManager lookup in doUctFilter find
          // it later.
          OsCacheManager.getInstance().putLoginUser(tokenId, loginUser);
        }
        chain.doFilter(req, resp);
        
        return;
      }
      
      // An unverified mobile request loses its cookies; with a ticket present it gets a JSON
      // result with code F, while with no ticket it falls through to the shared handling below.
      clearCookie(req, resp, "/");
      if (StrUtil.isNotNull(tokenId))
      {
        ResultMsg msg = new ResultMsg("F", "登录tokenId已失效");
        JSONObject json = JSONObject.fromObject(msg);
        if (StrUtil.isNotNull(json.toString()))
        {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          out.print(json);
          out.flush();
          out.close();
        }
        return;
      }    
    }
    else{
      //让用户先登陆
      if (StrUtil.isNull(tokenId) && StrUtil.isNotNull(tokenId)){
        String clientUrl = doSsoFilter(req, resp, tokenId, tokenId);
        resp.sendRedirect(clientUrl);
        return;
      }
      
      if (tokenMark){
        // doUctFilter returns the session user, filling it from the cache or the user center on
        // first use.
        loginUser = doUctFilter(req, resp, tokenId);
        if (!req.getRequestURI().equals(path + "/logout") &&
            !req.getRequestURI().equals(path + "/cset")) {
          if (!ToolsUtil.isEmpty(loginUser))
          {
            // With local_user=T the class named by reflect_path is instantiated and may veto the
            // request by returning false, which redirects to the context root; any exception is
            // logged and the request continues.
            if ("T".equals(ConfigUtil.getInstance().findValueByKey("local_user")))
            {
              String reflectPath = ToolsUtil.getInstance().getValueByKey("reflect_path");
              try
              {
                if (StrUtil.isNotNull(reflectPath))
                {
                  Class clazz = Class.forName(reflectPath);
                  IBaseReplaceCard replaceCard = (IBaseReplaceCard)clazz.newInstance();
                  if (!replaceCard.replaceCard(loginUser, req, resp))
                  {
                	  resp.sendRedirect(req.getContextPath()+"/");
                      return;
                  }
                }
              }
              catch (Exception e)
              {
                 logger.error("异常", e);
              }
            }
            // Entries of the comma-separated noright_url are compared as prefixes of the context
            // path, and the request proceeds down the chain whether or not one matches.
            String NORIGHT_URL = (String)UctCoreClient.getConf_Map().get("noright_url");
            if (ToolsUtil.isNotNull(NORIGHT_URL)){
              String[] wus = NORIGHT_URL.split(",");
              for (int i = 0; i < wus.length; i++)
              {
                String wurl = wus[i];
                if ((ToolsUtil.isNotNull(wurl)) && (path.startsWith(wurl))){
                  chain.doFilter(req, resp);
                  return;
                }
              }
            }
            chain.doFilter(req, resp);
            return;
          }
        }
      }
    }
      
    // Built with an empty pkt, so doSsoFilter takes its sys/cset branch.
    String loginUrl = doSsoFilter(req, resp, tokenId, "");
    if (req.getRequestURI().equals(path + "/logout")){
      doLogout(req, resp, chain, tokenId, loginUrl);
    }
    else if (req.getRequestURI().equals(path + "/cset")){
      setCookie(req, resp);
    }
    else{
      if (tokenMark){
        chain.doFilter(req, resp);
        return;
      }
      // Cookies are cleared when a ticket or user is present but the ticket did not verify.
      if ((!StrUtil.isNull(tokenId)) || (null != loginUser)) {
        clearCookie(req, resp, "/");
      }
      
      // White-listed paths are served without login; anything else goes to customLogin, or to the
      // context root when customLogin is empty.
      boolean mark = whitePathFilter(uri, req);
      if (mark){
        chain.doFilter(req, resp);
        return;
      }
      
      resp.sendRedirect(req.getContextPath() + StrUtil.doNull(customLogin, "/"));
    }
  }

  /**
   * Resolves the user in the order session, OsCacheManager by ticket, user center, and stores a
   * non-empty result back in the session along with its roles. An empty ticket clears cookies and
   * returns whatever the session holds.
   */
  private LoginUser doUctFilter(HttpServletRequest request, HttpServletResponse response, String tokenId){
    LoginUser loginUser = (LoginUser)request.getSession().getAttribute(sessionKey);
    if (ToolsUtil.isNull(tokenId)){
      clearCookie(request, response, "/");
    }
    else if (null == loginUser){
      loginUser = OsCacheManager.getInstance().getLoginUser(tokenId);
      if (null == loginUser)
      {
    	loginUser = UctCoreClient.getLoginUserFromUserCenterSso("",tokenId);
      }
      if (!ToolsUtil.isEmpty(loginUser)) {
        // cookieToken records which ticket produced this session's user.
        request.getSession().setAttribute("cookieToken", tokenId);
      }
    }
    if (!ToolsUtil.isEmpty(loginUser))
    {
      request.getSession().setAttribute(sessionKey, loginUser);
      // Roles are fetched once per session; an empty result is not stored, so it is fetched again
      // on the next request.
      if (ToolsUtil.isEmpty(request.getSession().getAttribute("loginUserRoles")))
      {
        List<Role> roles = PBOSSOTools.getRolesForLoginUser(request);
        if (!ToolsUtil.isEmpty(roles)) {
          request.getSession().setAttribute("loginUserRoles", roles);
        }
      }
    }
    return loginUser;
  }

  /**
   * Builds the SSO login URL, signed by SHA1 over a sorted list of its values plus the fixed
   * string apache. An empty tokenId with a non-empty pkt gives a ptlang/tokenId/go/cset URL;
   * otherwise a _client/sys/cset/go URL. When login_pass is not T only the bare login_url is
   * returned.
   */
  private String doSsoFilter(HttpServletRequest request, HttpServletResponse response, String tokenId, String pkt)
    throws UnsupportedEncodingException
  {
    String path = request.getServletPath();
    String gotoURL = request.getParameter("go");
    String csetUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + path;

    // Without a go parameter the current request URL becomes the return target.
    if (gotoURL == null) {
      gotoURL = request.getRequestURL().toString();
    }
    String reqParams = "";
    // With is_url_params=T the request's parameters other than go are appended to the return
    // target.
    if ("T".equals(ConfigUtil.getInstance().findValueByKey("is_url_params"))){
      reqParams = PassportHelper.getInstance().getReqParams(request, "go");
      reqParams = PassportHelper.getInstance().isNov(reqParams, reqParams, "?" + reqParams);
    }

    ArrayList<String> lst = new ArrayList();

    if ((StrUtil.isNull(tokenId)) && (StrUtil.isNotNull(pkt))){
      StringBuffer tokenUrl = new StringBuffer();

      lst.add(login_url);
      lst.add(pkt);
      lst.add(gotoURL + reqParams);
      lst.add("apache");
      lst.add(csetUrl);
      // Sorting makes the digest depend only on which values are present, not on the order they
      // were added.
      Collections.sort(lst);
      String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
      log.info("login_url=" + login_url + "====pkt=" + pkt); 
      if ("T".equals(login_pass)){
        tokenUrl.append(login_url);
        tokenUrl.append("?");
        tokenUrl.append("ptlang=" + sha1Rtn);
        tokenUrl.append("&");
        tokenUrl.append("tokenId=" + pkt);
        tokenUrl.append("&");
        tokenUrl.append("go=" + gotoURL + reqParams);
        tokenUrl.append("&");
        tokenUrl.append("cset=" + csetUrl);
      }
      else{
        tokenUrl.append(login_url);
      }
      request.removeAttribute("tokenId");
      return tokenUrl.toString();
    }

    String cset = csetUrl + "/cset";

    lst.add(login_url);
    lst.add(sysEname);
    lst.add(cset);

    // For /logout the go target is signed without the extra request parameters.
    if (request.getRequestURI().equals(path + "/logout"))
      lst.add(gotoURL);
    else {
      lst.add(gotoURL + reqParams);
    }
    lst.add("apache");
    Collections.sort(lst);
    String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
    StringBuffer loginUrl = new StringBuffer();
    if ("T".equals(login_pass))
    {
      loginUrl.append(login_url);
      loginUrl.append("?");
      loginUrl.append("_client=" + sha1Rtn);
      loginUrl.append("&");
      loginUrl.append("sys=" + sysEname);
      loginUrl.append("&");
      // Only cset and go are URL-encoded, while the signature is computed over the unencoded
      // values.
      loginUrl.append("cset=" + URLEncoder.encode(cset, "UTF-8"));
      loginUrl.append("&");
      loginUrl.append("go=" + URLEncoder.encode(gotoURL, "UTF-8") + reqParams);
    }
    else{
      loginUrl.append(login_url);
    }
    return loginUrl.toString();
  }

  /**
   * Verifies the ticket and on success reissues the ticket cookie and the _uc.sso user-id cookie.
   * Only the part before the first | is checked, e.g. abc|x checks abc. A cached checkToken_ entry
   * returns true only when a cookie ticket also exists; a null token or any exception gives false.
   */
  private boolean auditTokenAndSso(String tokenId, String cookieId, HttpServletRequest req, HttpServletResponse resp) {
    if (StrUtil.isNotNull(tokenId)){

      String[] ss = tokenId.split("\\|");
      tokenId = ss[0];
      String jsonStr = "";
      String cacheKey = "checkToken_" + tokenId;
      String cacheObj = String.valueOf(oscache.get(cacheKey));
      if ((StrUtil.isNotNull(cacheObj)) && (StrUtil.isNotNull(cookieId)))
        return true;
      try
      {
        Token token = PassportHelper.getToken(tokenId);
        if (token == null) {
          return false;
        }
        Cookie ticket = new Cookie(cookieName, tokenId);
        ticket.setPath("/");
        // Max age -1 makes these session cookies that end when the browser closes.
        ticket.setMaxAge(-1);
        resp.addCookie(ticket);
        Cookie ucssoCKey = new Cookie("_uc.sso", token.getUserId());
        ucssoCKey.setPath("/");
        ucssoCKey.setMaxAge(-1);
        resp.addCookie(ucssoCKey);

        return true;
      }
      catch (Exception e) {
        log.error(e.getMessage());
      }
    }
    return false;
  }

  /**
   * Decides whether an unauthenticated request may pass. Servlet paths containing sendPage.action
   * or /admin/ are always refused; paths starting with /error.action or /errorPage pass; otherwise
   * the context-relative URI must equal a whiteUrl entry or start with a whiteParadigm entry.
   */
  protected boolean whitePathFilter(String uri, HttpServletRequest req)
  {
    String path = req.getServletPath();
    if ((path.indexOf("sendPage.action") != -1) || (path.indexOf("/admin/") != -1)) {
      return false;
    }
    // whiteMap is refreshed from the white-list XML for sysCode before every check.
    XmlWhiteUtils.getInstance().deWhiteXml(this.whiteMap, sysCode);
    String whiteUrl = "/error.action,/errorPage,";
    if (StrUtil.isNotNull(whiteUrl)){
      // split drops the trailing empty element, and the null check skips any empty entries.
      String[] wus = whiteUrl.split(",");
      for (int i = 0; i < wus.length; i++)
      {
        String wurl = wus[i];
        if ((StrUtil.isNotNull(wurl)) && (path.startsWith(wurl))){
          return true;
        }
      }
    }

    ArrayList whiteUrl2 = (ArrayList)this.whiteMap.get("whiteUrl");
    ArrayList whiteParadigm = (ArrayList)this.whiteMap.get("whiteParadigm");
    String ctx = req.getContextPath();
    // Stripping the context path turns /portal/help/a into /help/a, the form the white-list
    // entries are compared with.
    uri = uri.substring(ctx.length());

    if (whiteUrl2.contains(uri)) {
      return true;
    }
    int wp = whiteParadigm.size();
    int s;
    // A URI of one character or less, such as /, skips the paradigm checks.
    if (uri.length() > 1)
      for (int i = 0; i < wp; i++)
        if (((String)whiteParadigm.get(i)).contains("*")) {
          String wdir = ((String)whiteParadigm.get(i)).replace("*", "");
          s = uri.indexOf(wdir);
          if (s == 0) {
            return true;
          }
        }
        else if (!"".equals(whiteParadigm.get(i))) {
          s = uri.indexOf((String)whiteParadigm.get(i));
          if (s == 0) {
            return true;
          }
        }
    return false;
  }
  /**
   * Clears cookies and redirects to go when it is local, else to customLogin or /login.jsp. With
   * no ticket this happens at once; with a ticket the token is looked up first, cookies are
   * cleared only if it is found, and the user id and elapsed milliseconds are logged. Exceptions
   * are only logged.
   */
  private void doLogout(HttpServletRequest req, HttpServletResponse resp, FilterChain chain, String tokenCookie, String loginUrl)
  {
    try
    {
      String go = req.getParameter("go");
      // isLocalUrl checks go with the context path prefixed, matching the form of the redirect
      // below.
      String gotoURL = StrUtil.doNull(isLocalUrl(req, req.getContextPath() + go) ? go : null, StrUtil.doNull(customLogin, "/login.jsp"));
      if (StrUtil.isNull(tokenCookie)) {
        clearCookie(req, resp, "/");
        resp.sendRedirect(req.getContextPath() + gotoURL);
        return;
      }

      long startlong = System.currentTimeMillis();
      Token token = PassportHelper.getToken(tokenCookie);
      if (token != null){
        clearCookie(req, resp, "/");
        logger.warn("logout : userEname=" + token.getUserId() + ";" + (System.currentTimeMillis() - startlong));
      }
      else{
        log.info("passport msg: 与统一登录系统通讯失败,操作[证书认证]失败");
      }
      resp.sendRedirect(req.getContextPath() + gotoURL);
    }
    catch (Exception e)
    {
      log.error(e.getMessage());
    }
  }

  /**
   * Handles the /cset callback: the ticket parameter is verified and, only when valid, set as the
   * ticket cookie with the _uc.sso user-id cookie before redirecting to go.
   */
  private void setCookie(HttpServletRequest req, HttpServletResponse resp)
  {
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
      // Without a go parameter no redirect is sent.
      if (StrUtil.isNotNull(gotoURL)){
        // A | in go stands for &, then the tokenId pair is removed: /a?tokenId=T|b=1 becomes
        // /a?tokenId=T&b=1 and then /a?b=1, and /a?b=1&tokenId=T becomes /a?b=1.
        gotoURL = gotoURL.replaceAll("\\|", "&");
        if (gotoURL.indexOf("?tokenId=") != -1)
        {
          gotoURL = gotoURL.replaceAll("tokenId=" + token + "&", "");
        }
        else
        {
          gotoURL = gotoURL.replaceAll("&tokenId=" + token, "");
        }
        // 只跳转本站地址，其它地址回到首页
        resp.sendRedirect(isLocalUrl(req, gotoURL) ? gotoURL : req.getContextPath() + "/");
      }
    } catch (IOException e) {
      log.warn(e.getMessage());
    }
  }
}
