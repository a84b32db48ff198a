package com.norvevo.portal.common.restfull;

/**
 * Resolves request paths to servlets and extracts the parameters carried in a path.
 */
public interface ServletContainer {

	/**
	 * 初始化Servlet容器
	 */
	void initContainer();
	
	/**
	 * 初始化Servlet容器
	 */
	void initContainer(String[] classPackages);
	
	/**
	 * 获取URI对应的Servlet
	 * @param path URI地址
	 * @return
	 */
	ResultFullServletSupper getServlet(String path);
	
	/**
	 * 获取URI中的参数
	 * @param uri 请求路径
	 * @return
	 */
	String[] getParamsInUri(String uri);
}
