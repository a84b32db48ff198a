/*
 * Forwards to an internal JSP whose path is looked up in pages.properties under the toPage key.
 * The key defaults to "index", the looked-up value is appended to /WEB-INF/pages, and the
 * request's query string is kept on the forward.
 */
package com.norvevo.portal.contorller;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面转发：按参数 toPage 从 pages.properties 取页面地址并转发
 *  
 */
public class SendPageServlet extends BaseAction {

  @Override
  protected void doInvoke(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    String doCode = StrUtil.doNull(request.getParameter("toPage"),"index");
    // The property value is appended directly, so it is expected to start with a slash.
    String pageUrl = "/WEB-INF/pages" + ConfigUtil.getInstance().getValueByProperty("pages.properties",doCode);
    String params = StrUtil.doNull(request.getQueryString(), "");
    if (StrUtil.isNotNull(params)) {
      pageUrl = pageUrl + "?" + params;
    }
    request.getRequestDispatcher(pageUrl).forward(request, response);
  }

}
