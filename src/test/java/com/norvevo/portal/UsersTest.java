/*
 * Drives the portal over HTTP through Browser sessions to check registration, profile and password
 * changes, QQ login and the outside login service. Codes sent by mail are read back with mailTo,
 * which scans MailPeer's received messages. SMS codes are read from the last line of
 * target/sms-outbox.txt. find pulls the first capture group out of either. register is shared with
 * other tests and asserts success, so each call needs a user name not yet taken.
 */
package com.norvevo.portal;

import static com.norvevo.portal.InfoTest.concat;
import static com.norvevo.portal.InfoTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.norvevo.tools.MD5Utils;

import standin.MailPeer;

/**
 * Register, account, QQ login, outside login.
 */
public class UsersTest {

	/** The body of the last mail sent to the address. */
	static String mailTo(String address) throws Exception {
		// Walks the received messages from newest to oldest, so the most recent mail to the
		// address wins: a second code mailed to the same address replaces the first. Only the
		// first recipient of each message is compared. The content becomes a string through
		// String.valueOf, so callers' patterns must match the body as sent.
		MimeMessage[] all = MailPeer.mail().getReceivedMessages();
		for (int i = all.length - 1; i >= 0; i--) {
			if (address.equals(all[i].getAllRecipients()[0].toString())) {
				return String.valueOf(all[i].getContent());
			}
		}
		// Throwing AssertionError instead of returning null makes a missing mail fail the test
		// here, not later in a regex.
		throw new AssertionError("no mail to " + address);
	}

	/**
	 * Returns capture group 1 of the first match, so every pattern passed in needs a group. A miss
	 * fails the test with both the pattern and the searched text in the message.
	 */
	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}

	/** Registers a user through UserServlet U0002 with the captcha. */
	static void register(Browser browser, String user, String password, String email) throws Exception {
		// The captcha is fetched from the same Browser just before posting, so it belongs to that
		// session. Any flag other than T fails with the whole reply shown.
		JSONObject reg = json(browser.post("/userServlet", "doCode", "U0002", "username", user, "password", password,
				"password2", password, "realname", "新用户", "email", email, "rand", browser.captcha()));
		assertEquals(reg.toString(), "T", reg.getString("flag"));
	}

	@Test
	public void registerWithTheMailedCodeOrTheCaptchaOrTheSmsCode() throws Exception {
		Browser browser = new Browser();
		String email = "reg1@portal.test";
		assertEquals("T", json(browser.post("/res/uct/sendCode", "email", email)).getString("flag"));
		String code = find("<b>(\\d{6})</b>", mailTo(email));
		String[] form = { "username", email, "password", "pw1", "password2", "pw1", "realname", "张三" };
		// Picks a six-digit code that cannot equal the mailed one: if the mail carried 000000 the
		// test sends 111111, otherwise 000000, so the refusal is certain.
		assertEquals("验证码错误", json(browser.post("/res/uct/regUser", concat(form, "emailCode", "000000".equals(code) ? "111111" : "000000"))).getString("msg"));
		assertEquals("T", json(browser.post("/res/uct/regUser", concat(form, "emailCode", code))).getString("flag"));
		// A fresh Browser proves the new account signs in from a session of its own.
		assertEquals("T", JSONObject.fromObject(new Browser().login(email, "pw1")).getString("flag"));
		Browser servlet = new Browser();
		// The same flow through the servlet: the code is mailed to reg5, while the form below
		// names reg6 as its email.
		assertEquals("T", json(servlet.post("/userServlet", "doCode", "sendCode", "email", "reg5@portal.test")).getString("flag"));
		String[] reg5 = { "doCode", "U0009", "username", "uct-reg5", "password", "p5", "password2", "p5", "realname", "赵六",
				"emailCode", find("<b>(\\d{6})</b>", mailTo("reg5@portal.test")), "email", "reg6@portal.test" };
		// Refused because the email in the form is not the one the code was mailed to.
		assertEquals("验证码错误", json(servlet.post("/userServlet", reg5)).getString("msg"));
		// Index 13 is the value after the email key, so this swaps reg6 for reg5 and keeps the
		// mailed code.
		reg5[13] = "reg5@portal.test";
		assertEquals("T", json(servlet.post("/userServlet", reg5)).getString("flag"));
		// Posting the accepted form again is refused with the code message, so one mailed code
		// serves one registration.
		assertEquals("验证码错误", json(servlet.post("/userServlet", reg5)).getString("msg"));

		// Appending a digit to a real captcha gives a wrong one without guessing its value.
		String captcha = browser.captcha();
		assertEquals("验证码错误", json(browser.post("/userServlet", "doCode", "U0002", "username", "uct-reg2", "password", "p",
				"password2", "p", "realname", "李四", "rand", captcha + "9")).getString("msg"));
		// Without realname the request is refused with its own message, even with a valid captcha.
		assertEquals("真实姓名不能为空", json(browser.post("/userServlet", "doCode", "U0002", "username", "uct-reg2", "password", "p",
				"password2", "p", "rand", browser.captcha())).getString("msg"));
		register(browser, "uct-reg2", "p", "reg2@portal.test");
		Browser admin = UserAdminTest.admin();
		// pick reads userId from the row whose userEname is uct-reg2. The next line checks that
		// the member role is ticked for that user, so plain registration grants it.
		String userId = UserAdminTest.pick(json(admin.get("/trans/list/userList?doCode=userList&userEname=uct-reg2")), "userEname", "uct-reg2", "userId");
		assertEquals("true", UserAdminTest.pick(json(admin.post("/res/uct/userRoleData", "userId", userId)), "roleEname", "member", "checked"));
		assertEquals("T", json(browser.post("/userServlet", "doCode", "U0002", "username", "uct-reg6", "password", "p", "password2", "p",
				"realname", "孙七", "orgename", "uct-org6", "usertype", "manager", "rand", browser.captcha())).getString("flag"));
		Browser reg6 = new Browser();
		reg6.login("uct-reg6", "p");
		// The usertype posted at registration does not reach the signed-in user: the login reply
		// holds the string null.
		assertEquals("null", json(reg6.get("/res/uct/login")).getString("userType"));
		assertEquals("用户名[uct-reg2]已存在", json(browser.post("/userServlet", "doCode", "U0002", "username", "uct-reg2", "password", "p",
				"password2", "p", "realname", "李四", "rand", browser.captcha())).getString("msg"));

		assertEquals("T", json(browser.get("/res/uct/sendSmsCode?uctUser.mobile=13900000003&uctUser.userEname=reg3")).getString("flag"));
		// The last line of the outbox is the SMS just sent, with the mobile and the six-digit code
		// separated by a tab.
		List<String> outbox = Files.readAllLines(Paths.get("target/sms-outbox.txt"), StandardCharsets.UTF_8);
		String sms = find("13900000003\t(\\d{6})$", outbox.get(outbox.size() - 1));
		JSONObject reg = json(browser.post("/res/uct/userReg", "modelTypes", "i_uctUser", "uctUser.userEname", "uct-reg3",
				"uctUser.userPass", "p3", "uctUser.mobile", "13900000003", "rand", sms));
		// This endpoint answers success as the string true rather than T.
		assertEquals(reg.toString(), "true", reg.getString("flag"));
		// Reusing the SMS code for another user name is refused with the message asking for a code
		// to be sent first.
		assertEquals("请先发送验证码", json(browser.post("/res/uct/userReg", "modelTypes", "i_uctUser", "uctUser.userEname", "uct-reg4",
				"uctUser.mobile", "13900000003", "rand", sms)).getString("msg"));
		assertEquals("T", JSONObject.fromObject(new Browser().login("uct-reg3", "p3")).getString("flag"));
		assertEquals("请先发送验证码", json(new Browser().post("/res/uct/regDymic", "ifChangeMobile", "0", "modelTypes", "i_uctUser",
				"uctUser.userEname", "uct-reg6", "uctUser.userPass", "p6")).getString("msg"));
	}

	@Test
	public void editProfileChangePasswordAndResetItByTheMailedLink() throws Exception {
		Browser browser = new Browser();
		register(browser, "uct-acct1", "old1", "acct1@portal.test");
		// Editing without signing in is answered with a 302 redirect, not JSON.
		assertEquals(302, browser.post("/res/uct/editUser", "username", "uct-acct1", "realname", "王五").status);
		assertEquals("F", json(browser.post("/userServlet", "doCode", "U0003", "username", "uct-acct1", "email", "x@portal.test")).getString("flag"));
		browser.login("uct-acct1", "old1");
		assertEquals("T", json(browser.post("/res/uct/editUser", "username", "uct-acct1", "realname", "王五", "mobile", "13700000001")).getString("flag"));
		JSONObject info = JSONObject.fromObject(json(browser.post("/res/uct/userInfo", "username", "uct-acct1")).getString("msg"));
		assertEquals("王五", info.getString("userCname"));
		assertEquals("13700000001", info.getString("mobile"));
		// The profile JSON leaves the password out.
		assertFalse(info.has("userPass"));
		// A session with no sign-in gets F from userInfo, even for an existing user name.
		assertEquals("F", json(new Browser().post("/res/uct/userInfo", "username", "uct-acct1")).getString("flag"));

		assertEquals("原密码错误", json(browser.post("/res/uct/editPwd", "userPass", "bad", "newPass", "new1", "rand", browser.captcha())).getString("msg"));
		assertEquals("T", json(browser.post("/res/uct/editPwd", "userPass", "old1", "newPass", "new1", "rand", browser.captcha())).getString("flag"));
		assertEquals("F", JSONObject.fromObject(new Browser().login("uct-acct1", "old1")).getString("flag"));
		assertEquals("T", JSONObject.fromObject(new Browser().login("uct-acct1", "new1")).getString("flag"));

		// Setting a new password without first opening the mailed link is refused.
		assertEquals("F", json(new Browser().post("/res/uct/editPasswd", "username", "uct-acct1", "newPass", "new3")).getString("flag"));
		Browser forgot = new Browser().header("Host", "mail.example");
		assertEquals("此帐号不存在", json(forgot.post("/res/uct/findPwd", "username", "nobody", "rand", forgot.captcha())).getString("msg"));
		assertEquals("T", json(forgot.post("/res/uct/findPwd", "username", "uct-acct1", "rand", forgot.captcha())).getString("flag"));
		// The mail body is HTML, so &amp; in the href is turned back into & before the link is
		// requested.
		String link = find("href=\"http://127.0.0.1:8080(/res/uct/checkEmail[^\"]+)\"", mailTo("acct1@portal.test")).replace("&amp;", "&");
		Browser.Reply page = forgot.get(link);
		assertTrue(page.body, page.body.contains("<span class=\"userEname\">uct-acct1</span>"));
		// Opening the mailed link in this same session is what lets editPasswd through, unlike the
		// bare attempt above.
		assertEquals("T", json(forgot.post("/res/uct/editPasswd", "username", "uct-acct1", "newPass", "new2")).getString("flag"));
		assertEquals("T", JSONObject.fromObject(new Browser().login("uct-acct1", "new2")).getString("flag"));
	}

	@Test
	public void qqLoginRegistersTheQqUserOnceAndSignsItIn() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		// Writes two sysParamManager rows for page qq-reg, mapping addForm to i_uctUser and
		// editForm to u_uctUser. loadCache then reloads the cache before the QQ login runs.
		for (String[] form : new String[][] { { "addForm", "i_uctUser" }, { "editForm", "u_uctUser" } }) {
			admin.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", form[0],
					"sysParamManager.pageName", "qq-reg", "sysParamManager.modelTypes", form[1]);
		}
		admin.get("/sendPage/loadCache");
		Browser qq = new Browser();
		// Given a code, QQ login answers with a 302 to the login-jump page and leaves the session
		// signed in as a new user.
		Browser.Reply jump = qq.get("/res/uct/qqLogin?code=qq-code-1");
		assertEquals(302, jump.status);
		assertTrue(jump.location.endsWith("/sendPage/sale/login-jump"));
		JSONObject who = json(qq.get("/res/uct/login"));
		assertEquals("T", who.getString("flag"));
		assertTrue(who.getString("userEname").matches("[a-z]+"));
		String ename = who.getString("userEname");
		// A password derived from the user name by double MD5 with a fixed suffix must not sign in
		// to the new account.
		assertEquals("F", JSONObject.fromObject(new Browser().login(ename, MD5Utils.MD5(MD5Utils.MD5(ename) + "northwind"))).getString("flag"));
		Browser again = new Browser();
		// The same code in a new session signs in the same userId, so the QQ user is registered
		// once.
		assertEquals(302, again.get("/res/uct/qqLogin?code=qq-code-1").status);
		assertEquals(who.getString("userId"), json(again.get("/res/uct/login")).getString("userId"));
	}

	@Test
	public void outsideLoginSignsInThroughTheLoginServiceAndLogoutEndsTheSignIn() throws Exception {
		Browser browser = new Browser();
		JSONObject refused = json(browser.post("/res/client/login", "username", "admin", "password", "wrong", "rand", browser.captcha()));
		assertEquals("用户名或密码错误", refused.getString("msg"));
		// The server session is read directly through its JSESSIONID cookie: a refused login
		// stores no loginUser attribute.
		assertNull(PortalServer.sessionAttribute(browser.cookie("JSESSIONID"), "loginUser"));
		JSONObject login = json(browser.post("/res/client/login", "username", "admin", "password", "admin123", "rand", browser.captcha()));
		assertEquals("admin", login.getJSONObject("loginUser").getString("userEname"));
		assertNotNull(PortalServer.sessionAttribute(browser.cookie("JSESSIONID"), "loginUser"));

		Browser signedIn = new Browser();
		signedIn.login("admin", "admin123");
		// After logout, the same session gets F from the login check.
		assertEquals("T", json(signedIn.get("/res/client/logout")).getString("flag"));
		assertEquals("F", json(signedIn.get("/res/uct/login")).getString("flag"));
	}
}
