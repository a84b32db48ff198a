package com.norvevo.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Stand-in for the maker's HTTP helper: POSTs a JSON body to a URL and answers the response text.
 */
public class PostHttp {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * POSTs json (UTF-8, application/json) to url and returns the body of the response, whatever its
	 * status. A failure to connect or read raises an IllegalStateException.
	 */
	public static String postHttpEntityJson(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json, text/plain, */*");
			byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
			conn.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			try (InputStream is = in) {
				return new String(IOUtils.toByteArray(is), charsetOf(conn.getContentType()));
			}
		} catch (IOException e) {
			throw new IllegalStateException("请求失败：" + url + "，" + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The charset named in a Content-Type header, UTF-8 when none or unknown. */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					String cs = p.substring(8).replace("\"", "").trim();
					if (java.nio.charset.Charset.isSupported(cs)) {
						return cs;
					}
				}
			}
		}
		return "UTF-8";
	}
}
