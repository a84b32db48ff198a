/*
 * Checks the wallet flows: opening, paying in and out, balance, flow lists, fund password and bill
 * payment. Also checks the client API, which reaches the same codes with a key and a token. member
 * registers and signs in a fresh user, and card reads that user's card number from F003. Names
 * built from System.nanoTime keep each run's users apart. Balances are read from F004's m1 field
 * in cents, so 80.50 shows as 8050.
 */
package com.norvevo.portal;

import static com.norvevo.portal.InfoTest.json;
import static com.norvevo.portal.TransTest.token;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The wallet, the client API.
 */
public class WalletTest {

	/** A new member (not a manager), signed in. */
	static Browser member(String name) throws Exception {
		Browser browser = new Browser();
		UsersTest.register(browser, name, "pw" + name, name + "@portal.test");
		browser.login(name, "pw" + name);
		return browser;
	}

	/** The card number of the browser's wallet. */
	static String card(Browser browser) throws Exception {
		// F003 returns the wallet as a JSON string inside msg, and the card number sits in its
		// userName field. The wallet must already be open.
		return JSONObject.fromObject(json(browser.get("/trans/list/F003?doCode=F003")).getString("msg")).getString("userName");
	}

	@Test
	public void openPayInSeeBalanceAndFlowPayBillsAndBeRefusedBeyondTheBalance() throws Exception {
		Browser bob = member("w" + System.nanoTime());
		// No sign-in gives F. A signed-in member without a wallet gets F1, and opening one with a
		// fund password turns the answer to T.
		assertEquals("F", json(new Browser().get("/trans/list/F001?doCode=F001")).getString("flag"));
		assertEquals("F1", json(bob.get("/trans/list/F001?doCode=F001")).getString("flag"));
		assertEquals("T", json(bob.post("/trans/submit/F002", "doCode", "F002", "fundPas", "pay1")).getString("flag"));
		assertEquals("T", json(bob.get("/trans/list/F001?doCode=F001")).getString("flag"));
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		// Shared pay-in form for 100.50. It names no account, so a member posting it is refused,
		// and the admin must add settleAccountNo.
		String[] payIn = { "doCode", "F005", "amount", "100.50", "direction", "in" };
		assertEquals("F", json(bob.post("/trans/submit/F005", payIn)).getString("flag"));
		assertEquals("T", json(admin.post("/trans/submit/F005", InfoTest.concat(payIn, "settleAccountNo", card(bob)))).getString("flag"));
		// Without direction, the admin's pay-in is refused.
		assertEquals("F", json(admin.post("/trans/submit/F005", "doCode", "F005", "amount", "1", "settleAccountNo", card(bob))).getString("flag"));
		assertEquals("T", json(bob.post("/trans/submit/F005", "doCode", "F005", "amount", "20", "direction", "out")).getString("flag"));
		// After 100.50 in and 20 out, 80.50 is left, so taking 81 is refused for lack of balance.
		assertEquals("可操作余额不足", json(bob.post("/trans/submit/F005", "doCode", "F005", "amount", "81", "direction", "out"))
				.getString("msg"));
		assertEquals("F", json(bob.post("/trans/submit/F005", "doCode", "F005", "amount", "x", "direction", "out")).getString("flag"));
		assertEquals(8050, json(bob.get("/trans/list/F004?doCode=F004")).getJSONObject("msg").getInt("m1"));
		// Two flows so far, the pay-in and the withdrawal; filtering on actype FOUT leaves the one
		// withdrawal.
		assertEquals(2, json(bob.get("/trans/list/F006?doCode=F006")).getInt("total"));
		assertEquals(1, json(bob.get("/trans/list/F006?doCode=F006&actype=FOUT")).getInt("total"));
		assertEquals("F", json(bob.post("/trans/submit/F008", "doCode", "F008", "pass", "wrong")).getString("flag"));
		assertEquals("T", json(bob.post("/trans/submit/F008", "doCode", "F008", "pass", "pay1")).getString("flag"));
		// The servlet gives the same balance under entity instead of msg.
		JSONObject servlet = json(bob.post("/fusServlet", "doCode", "F004"));
		assertEquals(8050, servlet.getJSONObject("entity").getInt("m1"));
		// The fund password becomes pay2 from here on, which the bill payments below depend on.
		assertEquals("true", json(bob.post("/fusServlet", "doCode", "F007", "passold", "pay1", "passnew", "pay2")).getString("result"));

		Browser carol = member("w" + System.nanoTime());
		carol.post("/trans/submit/F002", "doCode", "F002", "fundPas", "pay3");
		admin.post("/trans/submit/F005", InfoTest.concat(payIn, "settleAccountNo", card(carol)));
		// With settleAccountNo the balance query reads that account, so bob sees carol's 8050.
		assertEquals(8050, json(bob.get("/trans/list/F004?doCode=F004&settleAccountNo=" + card(carol))).getJSONObject("msg").getInt("m1"));
		assertEquals(2, json(bob.get("/trans/list/F006?doCode=F006&source=manager")).getInt("total"));
		assertEquals("F", json(bob.post("/trans/submit/F010", "doCode", "F010", "userEname", "w", "settleAccountNo", "6228" + System.nanoTime(),
				"userId", "w" + System.nanoTime(), "userFundPas", "p")).getString("flag"));
		// Creates a project with two deals priced 60 and 30, each with a buy fee of 2. billIn then
		// makes its settle bills, and the first two rows of the list are taken. Every submit
		// fetches a new formToken first.
		String proId = json(admin.post("/trans/submit/proSave", "doCode", "proSave", "proName", "钱包项目")).getString("proId");
		for (String price : new String[] { "60", "30" }) {
			admin.post("/trans/submit/dealSave", "doCode", "dealSave", "proId", proId, "settlePrice", price, "buyFee", "2", "formToken", token(admin));
		}
		admin.post("/trans/submit/billIn", "doCode", "billIn", "proId", proId, "formToken", token(admin));
		JSONArray bills = json(admin.get("/trans/list/settleBillList?doCode=settleBillList&proId=" + proId)).getJSONArray("rows");
		String first = bills.getJSONObject(0).getString("billId");
		String second = bills.getJSONObject(1).getString("billId");

		// The posted billAmount is 0.01. With the old password pay1 the answer is F02.
		String[] pay = { "doCode", "billPay", "billId", first, "billAmount", "0.01" };
		assertEquals("F02", json(bob.post("/trans/submit/billPay", InfoTest.concat(pay, "payPas", "pay1", "formToken", token(bob))))
				.getString("flag"));
		// With the right password, 90 is refused as F04; the balance is only 80.50.
		assertEquals("F04", json(bob.post("/trans/submit/billPay", "doCode", "billPay", "billId", first, "billAmount", "90",
				"payPas", "pay2", "formToken", token(bob))).getString("flag"));
		assertEquals("T", json(bob.post("/trans/submit/billPay", InfoTest.concat(pay, "payPas", "pay2", "formToken", token(bob))))
				.getString("flag"));
		// The balance drops from 8050 to 1850, by 6200 cents rather than the 0.01 posted.
		assertEquals(1850, json(bob.get("/trans/list/F004?doCode=F004")).getJSONObject("msg").getInt("m1"));
		// billPayBelow refuses the bill already paid. The second bill goes through there, and the
		// balance stays at 1850.
		assertEquals("结算单已支付", json(bob.post("/trans/submit/billPayBelow", "doCode", "billPayBelow", "billId", first,
				"formToken", token(bob))).getString("msg"));
		assertEquals("T", json(bob.post("/trans/submit/billPayBelow", "doCode", "billPayBelow", "billId", second,
				"formToken", token(bob))).getString("flag"));
		assertEquals(1850, json(bob.get("/trans/list/F004?doCode=F004")).getJSONObject("msg").getInt("m1"));
	}

	@Test
	public void clientsWithTheirKeyListShowSignInAndSubmit() throws Exception {
		String name = "c" + System.nanoTime();
		Browser own = member(name);
		Browser client = new Browser();
		assertEquals("服务端userKeys身份验证失败", json(client.get("/client/list/F001?userKeys=wrong")).getString("msg"));
		String key = "portal-v1.0";
		assertEquals("F", json(client.post("/client/login/login", "userKeys", key, "username", name, "password", "bad"))
				.getString("flag"));
		JSONObject login = json(client.post("/client/login/login", "userKeys", key, "username", name, "password", "pw" + name));
		// The client login reply carries a JSON string in msg. Its tokenId stands for the
		// signed-in user in later calls from another session, here a new Browser.
		String tokenId = JSONObject.fromObject(login.getString("msg")).getString("tokenId");

		Browser phone = new Browser();
		// Without tokenId this session is tied to no user, and F002 is refused.
		assertEquals("F", json(phone.post("/client/submit/F002", "userKeys", key, "doCode", "F002", "fundPas", "p")).getString("flag"));
		assertEquals("T", json(phone.post("/client/submit/F002", "userKeys", key, "tokenId", tokenId, "doCode", "F002",
				"fundPas", "p")).getString("flag"));
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		admin.post("/trans/submit/F005", "doCode", "F005", "amount", "5", "direction", "in", "settleAccountNo", card(own));
		assertEquals("T", json(phone.post("/client/submit/F005", "userKeys", key, "tokenId", tokenId, "doCode", "F005",
				"amount", "2", "direction", "out")).getString("flag"));
		// 5 paid in and 2 taken out leave 3.00, read as 300.
		assertEquals(300, json(phone.get("/client/list/F004?doCode=F004&userKeys=" + key + "&tokenId=" + tokenId))
				.getJSONObject("msg").getInt("m1"));

		String page = "c" + System.nanoTime();
		// Two sysParamManager rows for a fresh page name: editForm maps to i_ plus the page, and
		// searchForm to s_ plus the page. The cache is then reloaded.
		admin.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", "editForm",
				"sysParamManager.pageName", page, "sysParamManager.modelTypes", "i_" + page);
		admin.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", "searchForm",
				"sysParamManager.pageName", page, "sysParamManager.modelTypes", "s_" + page);
		admin.get("/sendPage/loadCache");
		// dymicSqlSubmit needs the tokenId, while doService below takes the same form with only
		// the key.
		assertEquals("F", json(phone.post("/client/submit/dymicSqlSubmit", "userKeys", key, "formName", "editForm", "pageName",
				page, page + ".title", "甲")).getString("flag"));
		assertEquals("true", json(phone.post("/client/submit/dymicSqlSubmit", "userKeys", key, "tokenId", tokenId, "formName",
				"editForm", "pageName", page, page + ".title", "甲")).getString("flag"));
		assertEquals("true", json(phone.post("/client/service/doService", "userKeys", key, "formName", "editForm", "pageName",
				page, page + ".title", "乙")).getString("flag"));
		String query = "userKeys=" + key + "&formName=searchForm&pageName=" + page;
		// Both submitted rows, 甲 and 乙, are listed.
		assertEquals(2, json(phone.get("/client/list/dymicSql?" + query)).getInt("total"));
		// w_title filters on the title, and the matching row comes back under the page name.
		assertEquals("乙", json(phone.get("/client/info/dymicSqlInfo?" + query + "&" + page + ".w_title=%E4%B9%99"))
				.getJSONObject(page).getString("title"));
		// a server without the client_to_pass setting takes no key
		File settings = new File("target/portal/WEB-INF/classes/config/config.properties");
		// Keeps both the bytes and the modification time so the finally block can put both back.
		byte[] kept = Files.readAllBytes(settings.toPath());
		long stamp = settings.lastModified();
		try {
			// ISO-8859-1 maps each byte to one char and back, so every other byte survives. Only
			// the setting line is turned into a comment.
			Files.write(settings.toPath(), new String(kept, "ISO-8859-1").replace("\nclient_to_pass=", "\n#").getBytes("ISO-8859-1"));
			assertEquals("服务端userKeys身份验证失败", json(phone.get("/client/list/dymicSql?" + query)).getString("msg"));
		} finally {
			// Restores the file even when the assertion fails, so later tests run with the
			// setting.
			Files.write(settings.toPath(), kept);
			settings.setLastModified(stamp);
		}
	}
}
