/*
 * Drives one portal page that renders every custom tag, after seeding through the HTTP API each
 * piece of data those tags read. The admin browser creates an info form with three rows, a site, a
 * channel, a manuscript and an act. A new member is granted that act and given a fund password, a
 * credit, a member record, a favourite and a project. The page is then fetched once as that member
 * and once as an anonymous browser, to show how each tag renders with and without a signed-in
 * user. The nanoTime suffix keeps codes unique across runs against the same backend.
 */
package com.norvevo.portal;

import static com.norvevo.portal.InfoTest.json;
import static com.norvevo.portal.TransTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The page tags: /sendPage/portal/tags uses each tag of WEB-INF/portal.tld.
 */
public class TagsTest {

	/** The text of the element with the id. */
	static String div(String page, String id) {
		// The lazy group with DOTALL spans line breaks and stops at the first closing div, so an
		// element with a nested div yields only the text before it. When no element has the id the
		// result is null.
		Matcher m = Pattern.compile("<div id=\"" + id + "\">(.*?)</div>", Pattern.DOTALL).matcher(page);
		return m.find() ? m.group(1).trim() : null;
	}

	@Test
	public void eachTagRendersTheBackendsDataAndTheRequest() throws Exception {
		Browser admin = UserAdminTest.admin();
		String n = String.valueOf(System.nanoTime());
		String code = "tag_" + n;
		InfoTest.form(admin, code, "infoId:1:1", "infoTitle:2:1");
		// The infos, firstTitle and pager checks below depend on exactly three rows under this
		// sort code. The list holds the second title but not the third, and the pager links to
		// page 2.
		for (int i = 1; i <= 3; i++) {
			admin.post("/infoServlet", "doCode", "R0001", "sortCode", code, "infoTitle", "标题" + i);
		}
		InfoTest.favouriteForms(admin);
		String site = "ts" + n;
		admin.post("/trans/submit/dymicSql", "datasource", "cms", "modelTypes", "i_tWebsite", "tWebsite.siteCode", site,
				"tWebsite.siteName", "标签站");
		admin.post("/trans/submit/saveChannel", "doCode", "saveChannel", "formToken", token(admin), "channelName", "栏目甲",
				"channelCode", "c" + n, "siteCode", site, "parentId", "0");
		// The channel id is read back through the list endpoint, matched by the run's unique
		// channel code, because the saveChannel reply is not used.
		String channelId = json(admin.get("/trans/list/cllist?doCode=cllist&channelCode=c" + n)).getJSONArray("rows")
				.getJSONObject(0).getString("channelId");
		admin.post("/trans/submit/saveArtice", "doCode", "saveArtice", "channelId", channelId, "title", "稿件" + n, "url", "t.html");
		assertEquals("T", json(admin.post("/trans/submit/saveAct", "doCode", "saveAct", "actEname", "tag-view" + n,
				"actCname", "查看", "formToken", token(admin))).getString("flag"));
		String actId = null;
		// Scans the whole act tree and keeps the id of the last act whose English name matches. It
		// stays null if the save did not add one.
		for (Object act : JSONArray.fromObject(admin.get("/trans/list/treeAct?doCode=treeAct").body)) {
			actId = ("tag-view" + n).equals(((JSONObject) act).getString("actEname")) ? ((JSONObject) act).getString("id") : actId;
		}

		String name = "tag" + n;
		Browser user = WalletTest.member(name);
		// With the member's session, this endpoint returns the member's userId. It is used for the
		// grant and again as memberId in the anonymous request.
		String userId = JSONObject.fromObject(user.get("/res/uct/login").body).getString("userId");
		assertEquals("T", json(admin.post("/res/uct/authorizeAct", "objType", "user", "objId", userId, "actIds", actId)).getString("flag"));
		user.login(name, "pw" + name);
		user.post("/trans/submit/F002", "doCode", "F002", "fundPas", "p1");
		// This credit of 12.34 to the member's card is what the balance div later shows as 1234,
		// the same digits without the decimal point.
		admin.post("/trans/submit/F005", "doCode", "F005", "amount", "12.34", "direction", "in", "settleAccountNo", WalletTest.card(user));
		user.post("/trans/submit/memberSave", "doCode", "memberSave", "memberCname", "会员" + n, "formToken", token(user));
		user.post("/favoriteOrMqServlet", "doCode", "Fsave", "infoId", "fav" + n);
		String proId = json(user.post("/trans/submit/proSave", "doCode", "proSave", "proName", "项目" + n)).getString("proId");

		// The sort code is also passed as judge, and with it the judged div renders its text. The
		// anonymous request passes other instead, and that div is then absent.
		String page = user.get("/sendPage/portal/tags?sortCode=" + code + "&judge=" + code + "&siteCode=" + site
				+ "&act=tag-view" + n + "&proId=" + proId).body;
		assertEquals(site + "|标签站", div(page, "host"));
		assertTrue(div(page, "infos").contains("标题2") && !div(page, "infos").contains("标题3"));
		assertEquals("标题1", div(page, "firstTitle"));
		assertTrue(div(page, "pager").contains("gotoPage(2)"));
		assertTrue(div(page, "favorites").contains("fav" + n));
		assertTrue(div(page, "wallet").startsWith("T|6228"));
		assertEquals("1234", div(page, "balance"));
		assertTrue(div(page, "member").contains("会员" + n));
		assertEquals("判断通过", div(page, "judged"));
		assertEquals("portal", div(page, "setting"));
		assertEquals("<span class=\"view\">新用户</span>", div(page, "view"));
		assertTrue(div(page, "project").contains("项目" + n));
		assertEquals("新用户", div(page, "user"));
		assertEquals("有权限", div(page, "permitted"));
		assertTrue(div(page, "channels").contains("栏目甲"));
		assertTrue(div(page, "manuscripts").contains("稿件" + n));

		// Without a session, the wallet renders only its separator, the member div is empty, the
		// judged and permitted blocks are missing, and the view tag shows the guest label instead
		// of the user name.
		String anonymous = new Browser().get("/sendPage/portal/tags?sortCode=" + code + "&judge=other&act=tag-view" + n
				+ "&memberId=" + userId).body;
		assertEquals("|", div(anonymous, "wallet"));
		assertEquals("", div(anonymous, "member"));
		assertFalse(anonymous.contains("id=\"judged\"") || anonymous.contains("id=\"permitted\""));
		assertEquals("<span class=\"view\">游客</span>", div(anonymous, "view"));
	}
}
