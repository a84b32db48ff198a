/*
 * HTTP client for tests against PortalServer.url(). One Apache HttpClient shares a cookie store,
 * so the session carries across calls. Redirects are returned, not followed, so tests can check
 * the status and Location. Headers added through header go on every later request. captcha fetches
 * the image so the server stores a code, then reads that code from the server-side session via
 * PortalServer.sessionAttribute; login posts it with the user name and password.
 */
package com.norvevo.portal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * A browser of the portal for the tests: keeps its cookies, does not follow redirects.
 */
public class Browser {
	private final CookieStore cookies = new BasicCookieStore();
	private final CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookies)
			.disableRedirectHandling().build();
	/**
	 * Headers are only ever appended; the same name added twice is sent twice.
	 */
	private final List<String[]> headers = new ArrayList<String[]>();

	/** The reply of one request. */
	public static class Reply {
		public final int status;
		public final String body;
		public final String location;
		public final String contentType;

		Reply(int status, String body, String location, String contentType) {
			this.status = status;
			this.body = body;
			this.location = location;
			this.contentType = contentType;
		}
	}

	/** Sends the header with every later request (e.g. X-Requested-With). */
	public Browser header(String name, String value) {
		// Returns this for chaining, as in new Browser().header(name, value).get(path).
		headers.add(new String[] { name, value });
		return this;
	}

	public Reply get(String path) throws IOException {
		return send(new HttpGet(PortalServer.url() + path));
	}

	/** A form post; params are name, value, name, value … */
	public Reply post(String path, String... params) throws IOException {
		HttpPost post = new HttpPost(PortalServer.url() + path);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// Stepping by two with i + 1 < length drops a trailing name with no value: ("a", "1", "b")
		// sends only a=1.
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return send(post);
	}

	public Reply send(HttpRequestBase request) throws IOException {
		for (String[] h : headers) {
			request.addHeader(h[0], h[1]);
		}
		// The body is read inside the try, while the response is still open; the response is
		// closed afterwards.
		try (CloseableHttpResponse response = client.execute(request)) {
			Header location = response.getFirstHeader("Location");
			Header type = response.getFirstHeader("Content-Type");
			// A reply without an entity gets an empty body string.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new Reply(response.getStatusLine().getStatusCode(), body, location == null ? null : location.getValue(),
					type == null ? null : type.getValue());
		}
	}

	/**
	 * Returns the value of the first stored cookie with that name, ignoring domain and path, or
	 * null when there is none.
	 */
	public String cookie(String name) {
		for (Cookie cookie : cookies.getCookies()) {
			if (cookie.getName().equals(name)) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/** The captcha code the portal keeps in this browser's session after an image was fetched. */
	public String captcha() throws IOException {
		Reply image = get("/web/CheckRandCode");
		if (image.status != 200) {
			throw new IllegalStateException("captcha " + image.status);
		}
		// The code is looked up in the session named by this browser's JSESSIONID cookie, so the
		// image request above must come first on the same browser.
		return String.valueOf(PortalServer.sessionAttribute(cookie("JSESSIONID"), "randCode"));
	}

	/** Signs in through POST /res/uct/login with the captcha; answers the reply's body. */
	public String login(String user, String password) throws IOException {
		// Every login fetches a fresh captcha before posting the form.
		String code = captcha();
		return post("/res/uct/login", "username", user, "password", password, "rand", code).body;
	}
}
