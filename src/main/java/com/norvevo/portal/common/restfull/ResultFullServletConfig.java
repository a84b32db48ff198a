package com.norvevo.portal.common.restfull;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * The ServletConfig handed to a mapped action on its first request.
 */
public class ResultFullServletConfig implements ServletConfig {
	private final String name;
	private final ServletContext servletContext;
	private final Map<String, String> initParams;

	public ResultFullServletConfig(String name, ServletContext servletContext, Map<String, String> initParams) {
		this.name = name;
		this.servletContext = servletContext;
		this.initParams = initParams;
	}

	@Override
	public String getServletName() {
		return name;
	}

	@Override
	public ServletContext getServletContext() {
		return servletContext;
	}

	@Override
	public String getInitParameter(String key) {
		return initParams.get(key);
	}

	@Override
	public Enumeration<String> getInitParameterNames() {
		return Collections.enumeration(initParams.keySet());
	}
}
