package com.norvevo.jwt;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

/**
 * Stand-in for the maker's HTTPS client (jwt.PostHttps): one GET or form POST over HTTP(S) with
 * Apache httpclient, answering the response text. When config post_https_host_override is set (e.g.
 * "http://127.0.0.1:18090"), it takes the place of the scheme, host and port of every URL.
 */
public class PostHttps {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	public static PostHttps newInstance() {
		return new PostHttps();
	}

	/**
	 * Sends params to url, as the query string for "GET" or as an x-www-form-urlencoded body for
	 * "POST" (UTF-8), and returns the response body whatever its status. A failure to connect or read
	 * raises an IllegalStateException.
	 */
	public String getHttpsForStl(String url, NameValuePair[] params, String method) {
		String target = overrideHost(url);
		List<NameValuePair> pairs = params == null ? Collections.<NameValuePair>emptyList() : Arrays.asList(params);
		HttpRequestBase request;
		if ("POST".equalsIgnoreCase(method)) {
			HttpPost post = new HttpPost(target);
			post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
			request = post;
		} else if (method == null || "GET".equalsIgnoreCase(method)) {
			if (!pairs.isEmpty()) {
				String query = URLEncodedUtils.format(pairs, StandardCharsets.UTF_8);
				target = target + (target.indexOf('?') >= 0 ? "&" : "?") + query;
			}
			request = new HttpGet(target);
		} else {
			throw new IllegalArgumentException("不支持的请求方式：" + method);
		}
		request.setConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(READ_TIMEOUT).build());
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request)) {
			HttpEntity entity = response.getEntity();
			return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("请求失败：" + url + "，" + e.getMessage(), e);
		}
	}

	/** The URL with its scheme, host and port replaced by config post_https_host_override, when set. */
	private static String overrideHost(String url) {
		String override = ConfigUtil.getInstance().findValueByKey("post_https_host_override");
		if (StrUtil.isNull(override) || override.trim().length() == 0) {
			return url;
		}
		String base = override.trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		try {
			URI uri = new URI(url);
			StringBuilder sb = new StringBuilder(base);
			if (uri.getRawPath() != null) {
				sb.append(uri.getRawPath());
			}
			if (uri.getRawQuery() != null) {
				sb.append('?').append(uri.getRawQuery());
			}
			return sb.toString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("地址格式不正确：" + url, e);
		}
	}
}
