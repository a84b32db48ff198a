package com.norvevo.tools;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the maker's request helpers: the client address, proxy-aware.
 */
public class RequestTools {

	/**
	 * The first entry of X-Forwarded-For, else X-Real-IP, else the remote address. Empty values and
	 * "unknown" are skipped.
	 */
	public static String getIp(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (isSet(forwarded)) {
			for (String part : forwarded.split(",")) {
				if (isSet(part)) {
					return part.trim();
				}
			}
		}
		String realIp = request.getHeader("X-Real-IP");
		if (isSet(realIp)) {
			return realIp.trim();
		}
		return request.getRemoteAddr();
	}

	private static boolean isSet(String value) {
		return value != null && value.trim().length() > 0 && !"unknown".equalsIgnoreCase(value.trim());
	}
}
