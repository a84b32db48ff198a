package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.UctCoreClient;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.PortalUtil;
import com.norvevo.portal.common.websocket.WebsocketClient;
import com.norvevo.portal.thread.CreateParamManagerInfoJob;
import com.norvevo.security.util.SecurityHttpServletRequest;
import com.norvevo.security.util.SecurityHttpServletResponse;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

/**
 * 页面转发：按请求路径 /sendPage/* 分发到内部页面
 * 
 */
@ResultFullAnntation(name = "sendPageAction", urlPatterns = { "/sendPage/*", "/sendPage/*/*",
    "/sendPage/*/*/*", "/sendPage/*/*/*/*", "/sendPage/*/*/*/*/*" })
public class SendPageAction extends SupperAction {

  // Filled by init from BeanFactory; initCache calls both, so init must run before it.
  private PortalPlugin dictPlugin;
  private PortalPlugin infoPlugin;
  // A comma-separated list of path prefixes. The noright_url setting is appended to it, and a
  // logged-in user is required for any path that matches the combined list.
  private String whiteUrl = "/web/user,/admin,";
  private String customLogin = "";

  public void init() {
    dictPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("dict");
    infoPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("info");
  }

  @Override
  protected void doInvoke(HttpServletRequest pRequest, HttpServletResponse pResponse,
      String methodType) throws Exception {

    Object request = pRequest;
    Object response = pResponse;

    // The wrapped objects are used for both handler dispatch and page forwarding. The error page
    // for non-GET requests gets the original objects.
    if ("true".equalsIgnoreCase(ConfigUtil.getInstance().findValueByKey("is_open_security_filter"))) {
      request = new SecurityHttpServletRequest(pRequest);
      response = new SecurityHttpServletResponse(pResponse);

    }

    if ("get".equalsIgnoreCase(methodType)) {
      Method method =
          doInvoke(this.getClass(), (HttpServletRequest) request, (HttpServletResponse) response,
              methodType, "");

      // No mapped handler means the path names a page, so the request is forwarded instead of
      // answered with JSON.
      if (null == method) {
        sendPage((HttpServletRequest) request, (HttpServletResponse) response);
      } else {
        // Handlers declared void return null from invoke and write their own output, so nothing
        // more is written for them.
        Object obj = method.invoke(this, request, response);
        if (!ToolsUtil.isEmpty(obj)) {
          JSONObject json = JSONObject.fromObject(obj);
          outputJson(json.toString(), (HttpServletResponse) response,
              ((HttpServletRequest) request).getParameter("callback"));
        }
      }
    } else {
      gotoErrorPage(pRequest, pResponse, "请求的Action地址未定义");
    }
  }

  /**
   * 根据页面URL请求转发内部跳转页面 PathAttr0 /PathAttr1/PathAttr2/PathAttr3/PathAttr4
   * 
   */
  protected void sendPage(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // A missing attribute becomes the four-letter text "null" through String.valueOf, not a null
    // reference.
    String pathAttr0 = String.valueOf(request.getAttribute("PathAttr0"));
    String pathAttr1 = String.valueOf(request.getAttribute("PathAttr1"));
    String pathAttr2 = String.valueOf(request.getAttribute("PathAttr2"));
    String pathAttr3 = String.valueOf(request.getAttribute("PathAttr3"));
    String pathAttr4 = String.valueOf(request.getAttribute("PathAttr4"));

    String urls = whiteUrl + (String) UctCoreClient.getConf_Map().get("noright_url");
    String[] whiteUrls = urls.split(",");
    boolean mark = true;
    for (int i = 0; i < whiteUrls.length; i++) {
      String url = whiteUrls[i];
      if (ToolsUtil.isNotNull(url)) {
        // Matching is by substring. An entry is a match when it contains "/"+PathAttr1 and
        // PathAttr1 is "admin", or when it contains "/"+PathAttr1+"/"+PathAttr2. For example,
        // PathAttr1 "web" with PathAttr2 "user" matches "/web/user". One matching entry without a
        // logged-in user is enough to stop the loop.
        if ((url.indexOf("/" + pathAttr1) != -1 && "admin".equals(pathAttr1))
            || url.indexOf("/" + pathAttr1 + "/" + pathAttr2) != -1) {
          LoginUser loginUser = PortalUtil.getInstance().getLoginUser(request);
          if (ToolsUtil.isEmpty(loginUser)) {
            mark = false;
            break;
          }
        }
      }
    }

    if (!mark) {
      gotoLogin(request, response);
      return;
    }

    // 拼接页面路径
    String pageUrl = "/WEB-INF/pages/";
    // The page path uses as many segments as are filled in, in order. For example, PathAttr0 "web"
    // and PathAttr1 "user" with an empty PathAttr2 give /WEB-INF/pages/web/user.jsp.
    if (StrUtil.isNull(pathAttr1)) {
      pageUrl += pathAttr0 + ".jsp";
    } else if (StrUtil.isNull(pathAttr2)) {
      pageUrl += pathAttr0 + "/" + pathAttr1 + ".jsp";
    } else if (StrUtil.isNull(pathAttr3)) {
      pageUrl += pathAttr0 + "/" + pathAttr1 + "/" + pathAttr2 + ".jsp";
    } else if (StrUtil.isNull(pathAttr4)) {
      pageUrl += pathAttr0 + "/" + pathAttr1 + "/" + pathAttr2 + "/" + pathAttr3 + ".jsp";
    } else if (StrUtil.isNotNull(pathAttr4)) {
      pageUrl +=
          pathAttr0 + "/" + pathAttr1 + "/" + pathAttr2 + "/" + pathAttr3 + "/" + pathAttr4
              + ".jsp";
    }

    // Only the config entry of the default data map is copied into the request, and only when it
    // is present.
    Map<String, Object> defMap = super.getDefaultDataMap(request);
    if (!defMap.isEmpty() && defMap.containsKey("config")) {
      request.setAttribute("config", defMap.get("config"));
    }

    // The original query string is appended to the forward path so that the target JSP sees the
    // same parameters.
    String params = StrUtil.doNull(request.getQueryString(), "");

    if (StrUtil.isNotNull(params)) {
      pageUrl = pageUrl + "?" + params;
    }
    request.getRequestDispatcher(pageUrl).forward(request, response);
  }

  // 获取token
  @RequestMapping(value = "token", method = "get")
  public void token(HttpServletRequest request, HttpServletResponse response) throws IOException {

    String uuid = setToken(request);
    outputJson(uuid, response, request.getParameter("callback"));
  }

  @RequestMapping(value = "sendMsg", method = "get")
  public ResultMsg sendMsg(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    String value = request.getParameter("message");
    // The text is re-decoded only if every character survives a round trip through ISO-8859-1. Its
    // bytes are then read as UTF-8, which turns, for example, "Ã©" into "é". Text with characters
    // outside ISO-8859-1 is left as it is.
    if (value.equals(new String(value.getBytes("iso8859-1"), "iso8859-1"))) {
      value = new String(value.getBytes("iso8859-1"), "utf-8");
    }
    String userEname = request.getParameter("userEname");
    // The target user and the value of the sysEname setting are sent as query parameters on the
    // websocket request path.
    String requestParams =
        "/uct?userEname=" + userEname + "&sysPass="
            + ConfigUtil.getInstance().getValueByKey("sysEname");
    WebsocketClient.getInstance().sendMessage("uctsocket_url", "", requestParams, value);
    return new ResultMsg("T", "消息推送成功");
  }

  @RequestMapping(value = "loadCache", method = "get")
  public void loadCache(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    // Writes its own success JSON and returns nothing, so doInvoke adds no second body.
    CreateParamManagerInfoJob.getInstance().initParamManagerInfo();
    ResultMsg msg = new ResultMsg("T", "操作成功");
    JSONObject json = JSONObject.fromObject(msg);
    outputJson(json.toString(), response, request.getParameter("callback"));
  }

  @RequestMapping(value = "viewCache", method = "get")
  public Object viewCache(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    // The space name defaults to empty and code is required. A missing cache entry is reported as
    // the text "null" with flag "T".
    String spaeName = StrUtil.doNull(request.getParameter("spaeName"), "");
    String code = request.getParameter("code");
    Map<String, Object> data = new HashMap<String, Object>();
    if (StrUtil.isNull(code)) {
      data.put("flag", "F");
      data.put("msg", "缺少缓存参数");
      return data;
    }
    Object obj =
        LoadCacheFactory.getInstance().getCacheManager(spaeName).getCacheObjectByKey(code);
    data.put("flag", "T");
    data.put("msg", String.valueOf(obj));
    return data;
  }

  @RequestMapping(value = "initCache", method = "get")
  public Object initCache(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    Map<String, String> params = getParameterMap(request);
    params.put("doCode", "initCache");
    // Both plugins get the same parameter map with doCode set to initCache. The response reports
    // success regardless of what either plugin returns.
    ResultEntity entity = (ResultEntity) dictPlugin.doInvoke(request, response, params);

    Map<String, Object> data = new HashMap<String, Object>();
    ResultEntity entity2 = (ResultEntity) infoPlugin.doInvoke(request, response, params);
    data.put("flag", "T");
    data.put("msg", "缓存刷新成功");
    return data;
  }


  // A token is created only when the request carries a non-empty token parameter. It is stored in
  // the session as formToken and returned; otherwise an empty string is returned.
  private String setToken(HttpServletRequest request) {
    if (Validator.isNotNull(request.getParameter("token"))) {
      HttpSession session = request.getSession(true);
      String uuid = UUID.randomUUID().toString();
      if (null != session) {
        session.setAttribute("formToken", uuid);
      }
      return uuid;
    }
    return "";
  }

  private void gotoLogin(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    // The login path is read from config.properties on each redirect. Without a value it falls
    // back to "/", which is the application's context root.
    String customLogin =
        ConfigUtil.getInstance().getLocalByKey("config.properties", "custom_login");
    String redUrl = request.getContextPath() + StrUtil.doNull(customLogin, "/");
    log.info("not logged! redirects to custom login page -> " + redUrl);
    response.sendRedirect(redUrl);
  }

}
