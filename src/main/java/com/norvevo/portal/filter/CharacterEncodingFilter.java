/*
 * Sets the request encoding and blocks requests whose parameters look like SQL or script
 * injection, redirecting them to errorPage. doFilter drops two probe URIs outright, lets
 * filterPath exempt static paths, to=error and configured writeStr fragments, and lets a POST pass
 * when its formToken equals the session's. Otherwise the query string, or the joined parameter
 * values when there is none, goes to sql_inj. init must run first to set encoding, errorPage and
 * writeStr.
 */
package com.norvevo.portal.filter;

import com.norvevo.cache.util.Validator;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharacterEncodingFilter
  implements Filter
{
  protected String encoding = null;
  private Logger log = LoggerFactory.getLogger(CharacterEncodingFilter.class);

  /**
   * Fragments are matched as plain substrings after sql_inj lowercases and partly percent-decodes
   * the input; the trailing space in entries such as select keeps words like selection from
   * matching.
   */
  private String[] inj_str = { "select ", "(select", "insert ", "drop ", "union ", "delete ", "update ", "+and+", " and ", "+or+", " or ", "<script", "confirm(", "prompt(", "eval(", "function(", ":alert", "alert(", "ltrim(", "[window[", "<iframe", "<a href", "<input ", "<img", "<audio", "onerror\\=", "ltrim(", "{tostring:", "</script", "</style", "/../" };

  private String errorPage;
  private String writeStr;

  public void destroy()
  {
    this.encoding = null;
    this.errorPage = null;
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    request.setCharacterEncoding(this.encoding);
    HttpServletRequest req = (HttpServletRequest)request;
    HttpServletResponse resp = (HttpServletResponse)response;
    String pui = req.getRequestURI();
    // These URIs get no response body and are not passed on.
    if ((pui.toLowerCase().contains("/owa_util.signature")) || (pui.toLowerCase().contains("/sqlnet.trc")))
    {
      this.log.warn("当前请求没有通过系统安会过滤");
      return;
    }
    if (!filterPath(req)){
      String methodType = req.getMethod();
      // 只有本会话签发的表单token才免检
      if (("post".equalsIgnoreCase(methodType)) && 
        (Validator.isNotNull(request.getParameter("formToken"))) &&
        request.getParameter("formToken").equals(req.getSession().getAttribute("formToken"))) {
        chain.doFilter(request, response);
        return;
      }

      // Parameter values are scanned only when the query string is empty, as for a form POST.
      String sql = req.getQueryString();
      if (StrUtil.isNull(sql)) {
        Enumeration params = req.getParameterNames();
        while (params.hasMoreElements()) {
          String name = (String)params.nextElement();
          String[] value = request.getParameterValues(name);
          for (int i = 0; i < value.length; i++) {
            sql = sql + value[i];
          }
        }
      }
      // The second argument is true only when the scanned text is the query string itself, which
      // enables the HTML tag check.
      if ((StrUtil.isNotNull(sql)) && (sql_inj(sql, sql.equals(req.getQueryString()))))
      {
        this.log.warn("当前请求没有通过系统安会过滤,请求参数(param):" + sql);
        resp.sendRedirect(req.getContextPath() + this.errorPage);
        return;
      }
    }
    chain.doFilter(request, response);
  }

  public void init(FilterConfig filterConfig) throws ServletException
  {
    this.encoding = filterConfig.getInitParameter("encoding");
    if (StrUtil.isNull(this.encoding))
    {
      this.encoding = "UTF-8";
    }
    this.errorPage = StrUtil.doNull(filterConfig.getInitParameter("errorPage"), "/common/error.jsp");
    this.writeStr = filterConfig.getInitParameter("writeStr");
  }

  private boolean filterPath(HttpServletRequest httpRequest)
  {
    String pui = httpRequest.getRequestURI();
    if ((pui.contains(".css")) || (pui.contains("/js")) || (pui.contains("/images")) || (pui.contains("/web/CheckRandCode")) || (pui.contains("/weixin")))
    {
      return true;
    }
    String toPage = httpRequest.getQueryString();
    if ("to=error".equals(toPage)) {
      return true;
    }
    if (null != this.writeStr) {
      String[] str = this.writeStr.split(",");
      for (int i = 0; i < str.length; i++) {
        if (pui.indexOf(str[i]) != -1) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean sql_inj(String str, boolean query)
  {
    String sql = str.toLowerCase();
    // Only these escapes are decoded, e.g. %3Cscript becomes <script after lowercasing.
    sql = sql.replace("%28", "(").replace("%2b", "+").replace("%3c", "<").replace("%27", "'").replace("%5b", "[").replace("%5d", "]").replace("%3d", "=").replace("%7c", "|").replace("%7b", "{").replace("%3a", ":").replace("%2f", "/").replace("%2e", ".");

    for (int i = 0; i < this.inj_str.length; i++) {
      if (sql.indexOf(this.inj_str[i]) >= 0) {
        return true;
      }
    }
    // HTML标签只在查询串中拦截，表单提交的值可含页面模板等HTML
    return query && isEqualString(sql);
  }

  private boolean isEqualString(String str)
  {
    // Matches any opening or closing tag that starts with a letter, such as <b> or </div>.
    String regEx_style = "(<[a-zA-Z].*?>)|(<[\\/][a-zA-Z].*?>)";
    Pattern pattern = Pattern.compile(regEx_style);
    Matcher matcher = pattern.matcher(str);
    return matcher.find();
  }
}
