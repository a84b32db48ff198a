/*
 * Servlet filter that sends requests to servlets held in a ServletContainer instead of the normal
 * chain. init builds the container from the servletPackage parameter (comma-separated packages),
 * or else from servletClass (comma-separated class names), and fails if neither is set. doFilter
 * looks up a servlet by the servlet path. With no match it continues the chain. On a match it
 * initialises the servlet on first use, stores path parameters as request attributes and calls
 * service directly, so the rest of the chain is skipped. In both branches the request and response
 * are wrapped in security wrappers when the config key is_open_security_filter is "true".
 */
package com.norvevo.portal.common.restfull;

import com.norvevo.security.util.SecurityHttpServletRequest;
import com.norvevo.security.util.SecurityHttpServletResponse;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResultFullFilter implements Filter {
	// 模块类所在包，多个包以“，”分隔
	private static final String SERVLET_PACKAGE = "servletPackage";
	/**
	 * Assigned once in init and read by every doFilter call to resolve servlets and path
	 * parameters.
	 */
	private ServletContainer servletContainer;
	private ServletContext servletContext;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String servletPackageStr = filterConfig
				.getInitParameter(SERVLET_PACKAGE);
		// Set only when one of the two init parameters produced a container, so a filter without
		// either parameter refuses to start.
		boolean mark = false;
		if (StrUtil.isNotNull(servletPackageStr)) {
			String[] servletPackages = servletPackageStr.split(",");
			servletContainer = new ResultServletContainer(servletPackages);
			servletContainer.initContainer();
			mark = true;
		} else{
			String servletClassStr = filterConfig.getInitParameter("servletClass");
			if(StrUtil.isNotNull(servletClassStr)){
				String[] servletClasses = servletClassStr.split(",");
				servletContainer = new AnnotationServletContainer();
				servletContainer.initContainer(servletClasses);
				mark = true;
			}
		}
		if (!mark) {
			throw new RuntimeException("ResultFullFilter过滤器初始化参数［servletPackage/servletClass］不能为空");
		}
		servletContext = filterConfig.getServletContext();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// 获取请求URI
		HttpServletRequest httpReq = (HttpServletRequest) request;
		// getServletPath excludes the context path, so lookups work the same under any deployment
		// context.
		String uri = httpReq.getServletPath();
		// 获取Servlet
		ResultFullServletSupper servletBean = servletContainer
				.getServlet(uri);
		boolean isOpenSecurity = false;
		// The flag is read from configuration on every request, not once in init.
		if("true".equalsIgnoreCase(ConfigUtil.getInstance().findValueByKey("is_open_security_filter"))){
			isOpenSecurity = true;
		}
		if (servletBean == null) { // Servlet为null
			// 执行其他Filter
			if(isOpenSecurity){
				chain.doFilter(new SecurityHttpServletRequest(httpReq), new SecurityHttpServletResponse((HttpServletResponse)response));
			}else{
				chain.doFilter(request, response);
			}
		} else {
			// 转换
			HttpServlet servlet = servletBean.getServlet();
			// A servlet has no ServletConfig until init is called, so this runs the first time a
			// given servlet is hit, with no init parameters.
			if (servlet.getServletConfig() == null) {
				// 初始化
				servlet.init(new ResultFullServletConfig(servletBean.getName(),
						servletContext, new HashMap<String, String>()));
			}
			// 获取URI中的参数，并存入Attribute属性中
			String[] params = servletContainer.getParamsInUri(uri);
			int length = params.length;
			for (int i = 0; i < length; i++) {
				String p = params[i];
				// 将URI中的参数存入Attribute属性中
				request.setAttribute("PathAttr" + i, p);
			}
			if(isOpenSecurity){
				servlet.service(new SecurityHttpServletRequest(httpReq), new SecurityHttpServletResponse((HttpServletResponse)response));
			}else{
				// chain.doFilter is not called here, so later filters and the target resource do
				// not run for mapped URIs.
				servlet.service(request, response);
			}
		}
	}

	@Override
	public void destroy() {
		System.out.println("----------------ResultFullFilter destroy----------------");

	}

}
