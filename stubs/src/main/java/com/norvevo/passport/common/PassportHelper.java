package com.norvevo.passport.common;

import com.norvevo.passport.entity.Token;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Hex;

import standin.Sso;

/**
 * Stand-in for the passport library's helpers: the sign-in cookie (named by config cookieName),
 * token lookup (standin.Sso), request and URL helpers, and the SHA-1 signature of SSO redirects.
 */
public class PassportHelper {
	private static final PassportHelper instance = new PassportHelper();

	public static PassportHelper getInstance() {
		return instance;
	}

	/** The passport token of a token id, or null when the sign-in service doesn't know it. */
	public static Token getToken(String tokenId) {
		return Sso.tokenOf(tokenId);
	}

	/** The sign-in cookie's value (the token id), or null. */
	public String getCurrCookie(HttpServletRequest request) {
		return getCurrCookie(request, ConfigUtil.getInstance().findValueByKey("cookieName"));
	}

	public String getCurrCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name) && StrUtil.isNotNull(cookie.getValue())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/** The token id of the sign-in cookie, else of the request parameter tokenId. */
	public String getTokenId(HttpServletRequest request) {
		return StrUtil.doNull(getCurrCookie(request), request.getParameter("tokenId"));
	}

	/** The request's parameters as a query string, without the names listed in excluded. */
	public String getReqParams(HttpServletRequest request, String excluded) {
		List<String> skip = Arrays.asList(StrUtil.doNull(excluded, "").split(","));
		StringBuilder sb = new StringBuilder();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (skip.contains(name)) {
				continue;
			}
			for (String value : request.getParameterValues(name)) {
				sb.append(sb.length() == 0 ? "" : "&").append(name).append('=').append(value);
			}
		}
		return sb.toString();
	}

	/** ifEmpty when test is empty, else ifNot. */
	public String isNov(String test, String ifEmpty, String ifNot) {
		return StrUtil.isNull(test) ? ifEmpty : ifNot;
	}

	/** The extension of the last path segment ("" when it has none). */
	public String parseUrlSuffix(String uri) {
		if (uri == null) {
			return "";
		}
		String last = uri.substring(uri.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		return dot < 0 ? "" : last.substring(dot + 1);
	}

	/** The hex SHA-1 of the parts joined in order. */
	public String SHA1(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		try {
			return Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
