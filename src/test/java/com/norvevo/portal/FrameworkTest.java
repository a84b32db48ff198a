/*
 * Checks the request framework around actions: start-up of scheduled jobs, page forwarding and
 * sign-in redirects, the reply to unknown actions, single-use form tokens, the param cache and the
 * request screens. Each test uses fresh Browser sessions, so no state passes between tests except
 * the database and the deployed files. The security test rewrites is_open_security_filter in the
 * deployed config.properties and restores it in finally, moving the modification time forward each
 * time so the change is picked up.
 */
package com.norvevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Start, pages, form token, cache tools, request screening.
 */
public class FrameworkTest {

	@Test
	public void startMapsActionsRegistersPluginsAndStartsTasks() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		JSONObject tasks = JSONObject.fromObject(admin.get("/task/list!data.action").body);
		boolean testJobStarted = false;
		for (Object row : (JSONArray) tasks.get("rows")) {
			JSONObject task = (JSONObject) row;
			// endsWith matches the job class whatever package it sits in.
			if (task.getString("className").endsWith("TestSchedulderJob")) {
				testJobStarted = task.getBoolean("openStart");
			}
		}
		// Also fails when no row matches, since the flag then stays false.
		assertTrue(testJobStarted);
		// the dict and info plugins answer through BeanFactory
		assertEquals("T", JSONObject.fromObject(admin.get("/sendPage/initCache").body).getString("flag"));
	}

	@Test
	public void pagesForwardThroughPathAndPagesProperties() throws Exception {
		Browser browser = new Browser();
		// toPage names a page that is resolved and forwarded to, here the error page.
		assertTrue(browser.get("/doSendPage?toPage=error").body.contains("请求出错"));
		assertTrue(browser.get("/sendPage/sale/login-jump").body.contains("登录成功"));
		// The admin index without a sign-in answers 302 to login.jsp instead of the page.
		Browser.Reply admin = browser.get("/sendPage/portal/admin/index");
		assertEquals(302, admin.status);
		assertTrue(admin.location.endsWith("/login.jsp"));
		// only the whole static suffixes pass without a sign-in
		assertEquals(302, browser.get("/task/list.s").status);
		browser.login("admin", "admin123");
		assertTrue(browser.get("/sendPage/portal/admin/index").body.contains("当前用户：admin"));
	}

	@Test
	public void unknownActionAnswersJsonToAjaxAndErrorPageOtherwise() throws Exception {
		// The X-Requested-With header is what makes the portal answer JSON instead of an error
		// page.
		Browser ajax = new Browser().header("X-Requested-With", "XMLHttpRequest");
		assertEquals("F", JSONObject.fromObject(ajax.get("/trans/list/nosuch").body).getString("flag"));
		assertTrue(new Browser().get("/trans/list/nosuch").body.contains("请求方式有误或请求地址未定义"));
		// Tokens are handed out by GET in these tests; the same request as an ajax POST answers
		// flag "F".
		assertEquals("F", JSONObject.fromObject(ajax.post("/sendPage/token", "token", "1").body).getString("flag"));
	}

	@Test
	public void formTokenPassesOnceOnly() throws Exception {
		Browser browser = new Browser();
		browser.login("admin", "admin123");
		String token = browser.get("/sendPage/token?token=1").body;
		// 36 characters of hex digits and hyphens, the 8-4-4-4-12 text shape of a UUID.
		assertTrue(token.matches("[0-9a-f-]{36}"));
		String first = browser.post("/trans/submit/memberSave", "doCode", "memberSave", "memberCname", "甲", "formToken", token).body;
		assertEquals("T", JSONObject.fromObject(first).getString("flag"));
		// A reused token gets an empty body: the request is dropped without any JSON reply.
		assertEquals("", browser.post("/trans/submit/memberSave", "doCode", "memberSave", "memberCname", "乙", "formToken", token).body);
		// A save with no token at all is dropped the same way.
		assertEquals("", browser.post("/trans/submit/memberSave", "doCode", "memberSave", "memberCname", "丙").body);
	}

	@Test
	public void loadCachePutsParamRowsUnderFormAndPage() throws Exception {
		Browser browser = new Browser();
		browser.login("admin", "admin123");
		String saved = browser.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager",
				"sysParamManager.formName", "searchForm", "sysParamManager.pageName", "cache-test",
				"sysParamManager.modelTypes", "s_cacheTest").body;
		assertEquals("true", JSONObject.fromObject(saved).getString("flag"));
		assertEquals("T", JSONObject.fromObject(browser.get("/sendPage/loadCache").body).getString("flag"));
		// The cache key joins formName and pageName with "_", so searchForm and cache-test give
		// searchForm_cache-test.
		JSONObject view = JSONObject.fromObject(browser.get("/sendPage/viewCache?spaeName=iusparamcache&code=searchForm_cache-test").body);
		assertTrue(view.getString("msg").contains("modelTypes=s_cacheTest"));
		// Without the space name and code the lookup answers "F".
		assertEquals("F", JSONObject.fromObject(browser.get("/sendPage/viewCache").body).getString("flag"));
	}

	@Test
	public void keywordsAndSecurityScreenRefuseInjections() throws Exception {
		// The injected "and 1=1" in q is screened before the page is reached, redirecting to
		// error.jsp.
		Browser.Reply screened = new Browser().get("/doSendPage?toPage=index&q=1+and+1=1");
		assertEquals(302, screened.status);
		assertTrue(screened.location.endsWith("/common/error.jsp"));
		// a form token the session did not issue exempts nothing
		assertEquals(screened.location, new Browser().post("/doSendPage", "toPage", "index", "q", "1 and 1=1", "formToken", "1")
				.location);
		File config = new File("target/portal/WEB-INF/classes/config/config.properties");
		// ISO_8859_1 maps every byte to one char and back, so the restore writes the file byte for
		// byte as it was.
		String original = new String(Files.readAllBytes(config.toPath()), StandardCharsets.ISO_8859_1);
		try {
			Files.write(config.toPath(), original.replace("is_open_security_filter=false", "is_open_security_filter=true")
					.getBytes(StandardCharsets.ISO_8859_1));
			// Two seconds ahead so a check of the file's modification time sees it as newer, even
			// if the write landed within the same second as the last load.
			config.setLastModified(System.currentTimeMillis() + 2000);
			// A Referer whose query holds a tag is what the filter refuses once switched on.
			String referer = "http://127.0.0.1/?q=<script>";
			Browser ajax = new Browser().header("X-Requested-With", "XMLHttpRequest");
			assertEquals("{\"flag\":\"F\",\"msg\":\"非法请求！\"}", new Browser().header("X-Requested-With", "XMLHttpRequest")
					.header("Referer", referer).get("/res/uct/login").body);
			// Without the ajax header the same refusal comes back as a warning page.
			assertTrue(new Browser().header("Referer", referer).get("/res/uct/login").body.contains("警告！非法请求！！"));
			assertEquals("F", JSONObject.fromObject(ajax.get("/res/uct/login").body).getString("flag"));
			// A formToken parameter does not exempt the request from the screen.
			assertEquals("{\"flag\":\"F\",\"msg\":\"非法请求！\"}", new Browser().header("X-Requested-With", "XMLHttpRequest")
					.header("Referer", referer).get("/res/uct/login?formToken=1").body);
			// Any tag is refused, not only a script tag.
			assertEquals("{\"flag\":\"F\",\"msg\":\"非法请求！\"}", new Browser().header("X-Requested-With", "XMLHttpRequest")
					.header("Referer", "http://127.0.0.1/?q=<b>x</b>").get("/res/uct/login").body);
		} finally {
			Files.write(config.toPath(), original.getBytes(StandardCharsets.ISO_8859_1));
			// Four seconds ahead so the restored file is newer again than the edited one's stamp.
			config.setLastModified(System.currentTimeMillis() + 4000);
		}
	}
}
