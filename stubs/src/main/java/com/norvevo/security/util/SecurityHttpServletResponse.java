package com.norvevo.security.util;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Stand-in for the maker's security wrapper of a response: sets the X-XSS-Protection and
 * X-Content-Type-Options headers, and otherwise passes everything through.
 */
public class SecurityHttpServletResponse extends HttpServletResponseWrapper {

	public SecurityHttpServletResponse(HttpServletResponse response) {
		super(response);
		if (!response.isCommitted()) {
			response.setHeader("X-XSS-Protection", "1; mode=block");
			response.setHeader("X-Content-Type-Options", "nosniff");
		}
	}
}
