package com.norvevo.portal.common.restfull;

import javax.servlet.http.HttpServlet;

/**
 * One mapped action: its name and the single servlet instance that serves all its url patterns.
 */
public class ResultFullServletSupper {
	private final String name;
	private final HttpServlet servlet;

	public ResultFullServletSupper(String name, HttpServlet servlet) {
		this.name = name;
		this.servlet = servlet;
	}

	public String getName() {
		return name;
	}

	public HttpServlet getServlet() {
		return servlet;
	}
}
