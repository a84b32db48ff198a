/*
 * Drives captcha, sign-in and sign-out with fresh Browser sessions. The captcha test reads the
 * expected code straight from the server-side session through PortalServer.sessionAttribute, keyed
 * by the JSESSIONID cookie, while the other tests use Browser.captcha and Browser.login. A solved
 * captcha is expected to be spent after one use, and the portal_token cookie carries the signed-in
 * user between requests, to logout and into cset.
 */
package com.norvevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Captcha, sign-in and sign-out.
 */
public class SignInTest {

	@Test
	public void captchaImageKeepsItsCodeInTheSession() throws Exception {
		Browser browser = new Browser();
		Browser.Reply image = browser.get("/web/CheckRandCode");
		assertEquals("image/png", image.contentType);
		// The image holds the code, so the test reads it from the session the image request
		// created.
		String code = String.valueOf(PortalServer.sessionAttribute(browser.cookie("JSESSIONID"), "randCode"));
		assertTrue(code.matches("\\d{4}"));
		// The wrong code is "0000", or "1111" when the real code is "0000", so it can never match.
		JSONObject wrong = JSONObject.fromObject(browser.post("/userServlet", "doCode", "U0001", "username", "admin",
				"password", "admin123", "rand", code.equals("0000") ? "1111" : "0000").body);
		assertEquals("验证码错误", wrong.getString("msg"));
		JSONObject right = JSONObject.fromObject(browser.post("/userServlet", "doCode", "U0001", "username", "admin",
				"password", "admin123", "rand", code).body);
		assertEquals("T", right.getString("flag"));
		// The same code fails on U0002 because the successful U0001 has spent it.
		assertEquals("验证码错误", JSONObject.fromObject(browser.post("/userServlet", "doCode", "U0002", "rand", code).body).getString("msg"));
	}

	@Test
	public void aSolvedCaptchaIsSpentAndNoClientValueStandsInForIt() throws Exception {
		// The same captcha rules are checked on each of the three login endpoints.
		for (String path : new String[] { "/res/uct/login", "/res/hs/login", "/res/client/login" }) {
			Browser browser = new Browser().header("X-Requested-With", "XMLHttpRequest");
			// First attempt sends no rand at all; randCodeMark alone counts as an expired captcha.
			String[] form = { "username", "admin", "password", "admin123", "randCodeMark", "1" };
			assertTrue(path, browser.post(path, form).body.contains("验证码已失效"));
			String code = browser.captcha();
			// The last pair is turned into rand and the solved code for the second attempt.
			form[5] = code;
			form[4] = "rand";
			assertTrue(path, browser.post(path, form).body.contains("admin"));
			// Repeating the same successful form fails, since the code is now spent.
			assertTrue(path, browser.post(path, form).body.contains("验证码已失效"));
		}
		// A rand-code header is not taken as the code; only the session's value counts.
		Browser browser = new Browser().header("rand-code", "12345");
		browser.captcha();
		assertEquals("验证码错误", JSONObject.fromObject(browser.post("/res/uct/login", "username", "admin", "password", "admin123",
				"rand", "12345").body).getString("msg"));
	}

	@Test
	public void loginNamesTheUserUntilLogout() throws Exception {
		Browser browser = new Browser();
		// msg holds nested JSON with the user's details; sysFlag is "1" for admin.
		JSONObject login = JSONObject.fromObject(browser.login("admin", "admin123"));
		assertEquals("T", login.getString("flag"));
		assertEquals("1", JSONObject.fromObject(login.getString("msg")).getString("sysFlag"));
		JSONObject who = JSONObject.fromObject(browser.get("/res/uct/login").body);
		assertEquals("admin", who.getString("userEname"));
		String token = browser.cookie("portal_token");
		Browser.Reply logout = browser.get("/logout");
		assertEquals(302, logout.status);
		// Logout redirects and clears the portal_token cookie.
		assertNull(browser.cookie("portal_token"));
		assertEquals("F", JSONObject.fromObject(browser.get("/res/uct/login").body).getString("flag"));
		// a token that is no longer valid is still logged out
		assertEquals(302, new Browser().header("Cookie", "portal_token=" + token).get("/logout").status);
	}

	@Test
	public void csetTakesOnlyAValidTicketAndStaysOnTheSite() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		String ticket = admin.cookie("portal_token");
		Browser browser = new Browser();
		// cset signs the browser in from another session's ticket and sends it to the site root
		// instead of the outside go address.
		assertEquals(PortalServer.url() + "/", browser.get("/cset?ticket=" + ticket + "&ucsso=2&go=http://elsewhere.example/").location);
		assertEquals("1", browser.cookie("_uc.sso"));
		assertEquals("admin", JSONObject.fromObject(browser.get("/res/uct/login").body).getString("userEname"));
		// A go path on the site is followed as given.
		assertTrue(browser.get("/cset?ticket=" + ticket + "&go=/sendPage/sale/login-jump").location.endsWith("/sendPage/sale/login-jump"));
		Browser other = new Browser();
		// An unknown ticket leaves the browser without a portal_token.
		other.get("/cset?ticket=nosuch&ucsso=1&go=/");
		assertNull(other.cookie("portal_token"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		Browser browser = new Browser();
		assertEquals("用户登录信息有误", JSONObject.fromObject(browser.post("/userServlet", "doCode", "U0008",
				"username", "admin", "password", "wrong").body).getString("msg"));
		assertEquals("用户名或密码不能为空", JSONObject.fromObject(browser.post("/userServlet", "doCode", "U0008",
				"username", "admin").body).getString("msg"));
		JSONObject login = JSONObject.fromObject(browser.post("/userServlet", "doCode", "U0008", "username", "admin",
				"password", "admin123").body);
		assertEquals("T", login.getString("flag"));
		// U0000 signs out, so the next lookup of the current user answers "F".
		assertEquals("T", JSONObject.fromObject(browser.post("/userServlet", "doCode", "U0000").body).getString("flag"));
		assertEquals("F", JSONObject.fromObject(browser.get("/res/uct/login").body).getString("flag"));
	}
}
