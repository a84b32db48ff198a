package com.norvevo.security.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Stand-in for the maker's security wrapper of a request (against XSS): parameters and headers are
 * read with the HTML special characters <, >, " and ' turned into entities.
 */
public class SecurityHttpServletRequest extends HttpServletRequestWrapper {

	public SecurityHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	@Override
	public String getParameter(String name) {
		return escape(super.getParameter(name));
	}

	@Override
	public String[] getParameterValues(String name) {
		return escape(super.getParameterValues(name));
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		Map<String, String[]> source = super.getParameterMap();
		Map<String, String[]> escaped = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, String[]> entry : source.entrySet()) {
			escaped.put(entry.getKey(), escape(entry.getValue()));
		}
		return Collections.unmodifiableMap(escaped);
	}

	@Override
	public String getHeader(String name) {
		return escape(super.getHeader(name));
	}

	private static String[] escape(String[] values) {
		if (values == null) {
			return null;
		}
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = escape(values[i]);
		}
		return out;
	}

	/** The text with <, >, " and ' as &lt; &gt; &quot; &#39;; null stays null. */
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = null;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			String rep;
			switch (c) {
			case '<':
				rep = "&lt;";
				break;
			case '>':
				rep = "&gt;";
				break;
			case '"':
				rep = "&quot;";
				break;
			case '\'':
				rep = "&#39;";
				break;
			default:
				rep = null;
			}
			if (rep != null && sb == null) {
				sb = new StringBuilder(value.length() + 16);
				sb.append(value, 0, i);
			}
			if (sb != null) {
				if (rep != null) {
					sb.append(rep);
				} else {
					sb.append(c);
				}
			}
		}
		return sb == null ? value : sb.toString();
	}
}
