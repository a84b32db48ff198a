/*
 * Tests the generic /trans list, info and submit endpoints driven by parameter rows, then a
 * project's path through applications, deals, bills and audits, then the workday calendar. The
 * first test registers search, edit and tree forms for a table name new to each run and reloads
 * the cache. It saves rows through the edit form and reads them back as a list, a page, a single
 * record and a tree. token fetches the form token that guarded saves require, and the other test
 * classes import it too.
 */
package com.norvevo.portal;

import static com.norvevo.portal.InfoTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Lists, details, saves (@Token, the audit follow-up), workdays.
 */
public class TransTest {

	@Test
	public void formsListShowAndSaveThroughTheirParameterRows() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		String page = "goods" + System.nanoTime();
		String table = "g" + System.nanoTime();
		// Each parameter row binds one form name and this page to a model type built from the
		// table name. Because the table is new each run, the counts below see only this run's
		// rows.
		admin.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", "searchForm",
				"sysParamManager.pageName", page, "sysParamManager.modelTypes", "s_" + table);
		admin.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", "editForm",
				"sysParamManager.pageName", page, "sysParamManager.modelTypes", "i_" + table);
		admin.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", "treeForm",
				"sysParamManager.pageName", page, "sysParamManager.modelTypes", "s_" + table, "sysParamManager.sqlKeyId", "tree");
		// The cache reload is what makes the new parameter rows visible to the requests that
		// follow.
		admin.get("/sendPage/loadCache");
		for (String name : new String[] { "苹果", "梨" }) {
			// Each row has fatherId 0 and treeLevel 1, so both become root nodes of the tree read
			// later.
			JSONObject saved = json(admin.post("/trans/submit/dymicSql", "formName", "editForm", "pageName", page,
					table + ".goodsName", name, table + ".nodeId", name, table + ".fatherId", "0", table + ".treeLevel", "1",
					table + ".nodeNo", "1", table + ".nodeName", name));
			assertEquals("true", saved.getString("flag"));
		}
		assertTrue(json(admin.post("/trans/submit/dymicSql", "formName", "editForm", "pageName", "nosuch")).getString("msg")
				.startsWith("未检测到相应的参数设置"));
		String list = "/trans/list/dymicSql?formName=searchForm&pageName=" + page;
		// Two rows were saved, so with rows=1 the second page holds exactly one.
		assertEquals(2, json(admin.get(list)).getInt("total"));
		assertEquals(1, json(admin.get(list + "&rows=1&page=2")).getJSONArray("rows").size());
		// The w_ field filters on goodsName with a percent-encoded UTF-8 value. The record comes
		// back nested under the table name.
		JSONObject pear = json(admin.get("/trans/info/dymicSql?formName=searchForm&pageName=" + page + "&" + table
				+ ".w_goodsName=%E6%A2%A8"));
		assertEquals("梨", pear.getJSONObject(table).getString("goodsName"));
		JSONObject tree = json(admin.get("/trans/list/getTreeData?formName=treeForm&pageName=" + page + "&objName=" + table));
		assertEquals(2, tree.getJSONArray("rowsTree").size());
		// Without objName, the tree request is refused with a message.
		assertEquals("objName参数不能为空", json(admin.get("/trans/list/getTreeData?formName=treeForm&pageName=" + page)).getString("msg"));
	}

	@Test
	public void projectsDealsAndBillsWithFormTokensAndTheAuditFollowUp() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		String name = "项目" + System.nanoTime();
		String proId = json(admin.post("/trans/submit/proSave", "doCode", "proSave", "proName", name, "applyAuditId", "A1",
				"processId", "P1")).getString("proId");
		// The second name only extends the first, yet the list by the first name still counts 1.
		// So proName matches whole names, not prefixes.
		admin.post("/trans/submit/proSave", "doCode", "proSave", "proName", name + "b");
		assertEquals(1, json(admin.get("/trans/list/proList?doCode=proList&proName=" + name)).getInt("total"));
		// Without a formToken the edit answers with an empty body. With a token it succeeds, but
		// without a proId it answers F.
		assertEquals("", admin.post("/trans/submit/proEdit", "doCode", "proEdit", "proId", proId, "proPrice", "9").body);
		assertEquals("T", json(admin.post("/trans/submit/proEdit", "doCode", "proEdit", "proId", proId, "proPrice", "9",
				"formToken", token(admin))).getString("flag"));
		assertEquals("F", json(admin.post("/trans/submit/proEdit", "doCode", "proEdit", "proPrice", "9",
				"formToken", token(admin))).getString("flag"));
		assertEquals("9", json(admin.get("/trans/info/proEntity?doCode=proEntity&proId=" + proId)).getString("proPrice"));

		assertEquals("T", json(admin.post("/trans/submit/baoMing", "doCode", "baoMing", "proId", proId, "applyUserEname", "bob",
				"formToken", token(admin))).getString("flag"));
		assertEquals(1, json(admin.get("/trans/list/applyList?doCode=applyList&proId=" + proId)).getInt("total"));
		// Each deal save fetches its own token right before posting.
		for (String buyer : new String[] { "bob", "carol" }) {
			assertEquals("T", json(admin.post("/trans/submit/dealSave", "doCode", "dealSave", "proId", proId, "buyUserEname",
					buyer, "settlePrice", "100", "formToken", token(admin))).getString("flag"));
		}
		assertEquals(2, json(admin.get("/trans/list/dealList?doCode=dealList&proId=" + proId)).getInt("total"));
		// After billing, the settlement list counts 2, one for each deal.
		assertEquals("T", json(admin.post("/trans/submit/billIn", "doCode", "billIn", "proId", proId, "formToken", token(admin)))
				.getString("flag"));
		assertEquals(2, json(admin.get("/trans/list/settleBillList?doCode=settleBillList&proId=" + proId)).getInt("total"));
		// the application and both deals started their audits
		assertEquals(3, json(admin.get("/trans/list/auditList?doCode=auditList&proId=" + proId)).getInt("total"));
		assertEquals("T", json(admin.post("/trans/submit/proEdit", "doCode", "proEdit", "proId", proId, "auditCode", "auditSave",
				"auditsId", "1", "pid", proId, "formToken", token(admin))).getString("flag"));
		assertEquals(4, json(admin.get("/trans/list/auditList?doCode=auditList&proId=" + proId)).getInt("total"));

		// saveCred is posted without a token and its reply is not checked. The bill list read next
		// is where it must appear.
		admin.post("/trans/submit/saveCred", "doCode", "saveCred", "proId", proId, "credNo", "PZ1");
		JSONArray creds = json(admin.get("/trans/list/transBillList?doCode=transBillList&proId=" + proId)).getJSONArray("rows");
		assertEquals("T", json(admin.post("/trans/submit/delCred", "doCode", "delCred", "transBillId",
				creds.getJSONObject(0).getString("transBillId"), "formToken", token(admin))).getString("flag"));
		assertTrue(admin.get("/trans/list/transBillList?doCode=transBillList&proId=" + proId).body.contains("\"total\":0"));
		// An anonymous browser is answered with a redirect instead of the save.
		assertEquals(302, new Browser().post("/trans/submit/proSave", "doCode", "proSave", "proName", "x").status);
	}

	/**
	 * Fetches a form token through the browser's session as the plain response body. Callers fetch
	 * one right before each save that needs it.
	 */
	static String token(Browser browser) throws Exception {
		return browser.get("/sendPage/token?token=1").body;
	}

	@Test
	public void workdaysAreSetCountedAndListed() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		// One weekday is marked off and a later Saturday is marked as a workday. The after action
		// then counts working days from the given start.
		admin.post("/trans/submit/workday", "act", "set", "day", "2031-10-01", "isWorkday", "F");
		admin.post("/trans/submit/workday", "act", "set", "day", "2031-10-04", "isWorkday", "T");
		// 2031-10-01 is a Wednesday: Thursday, Friday, the Saturday set to work, then Monday
		assertEquals("2031-10-06", json(admin.post("/trans/submit/workday", "act", "after", "day", "2031-09-30", "ndays", "4"))
				.getString("msg"));
		// With only a year, the endpoint lists every day of that year: 365 entries, since it is
		// not a leap year. Index 273, counted from zero, is the 274th day, the one set off above.
		JSONArray year = JSONArray.fromObject(json(admin.post("/trans/submit/workday", "year", "2031")).getString("msg"));
		assertEquals(365, year.size());
		assertEquals(false, year.getJSONObject(273).getBoolean("workday"));
		// A start day that cannot be read as a date yields a failure message.
		assertTrue(json(admin.post("/trans/submit/workday", "act", "after", "day", "bad", "ndays", "1")).getString("msg")
				.startsWith("获取失败"));
	}
}
