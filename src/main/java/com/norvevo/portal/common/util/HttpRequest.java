package com.norvevo.portal.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP请求工具类
 *
 */
public class HttpRequest {

	private static Logger log = LoggerFactory.getLogger(HttpRequest.class);

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private HttpRequest() {
	}

	/**
	 * 向指定URL发送POST表单请求（UTF-8）
	 * @param url 请求地址
	 * @param param 表单参数，形如 name1=value1&name2=value2
	 * @return 响应内容，请求失败时返回空字符串
	 */
	public static String sendPost(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			byte[] body = (null == param ? "" : param).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String result = read(in);
			if (code >= 400) {
				log.error("发送POST请求[" + url + "]失败，响应码：" + code);
			}
			return result;
		} catch (Exception e) {
			log.error("发送POST请求[" + url + "]出现异常：" + e.getMessage());
			return "";
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (null == in) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
