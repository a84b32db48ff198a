/*
 * Covers the info module: sort tables with metadata columns, protocols and datasources, then
 * records stored through /infoServlet by doCode, and per-user favourites and messages through
 * /favoriteOrMqServlet. The static helpers json and form are shared with other test classes; form
 * creates and publishes a table whose columns the record tests then fill. Codes built from
 * System.nanoTime keep reruns against the same database apart, while favouriteForms makes its two
 * fixed forms only when they are not there yet.
 */
package com.norvevo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Sort tables and datasources, information records, favourites and messages.
 */
public class InfoTest {

	/**
	 * The body must be a JSON object; an array or an empty body makes fromObject throw.
	 */
	static JSONObject json(Browser.Reply reply) {
		return JSONObject.fromObject(reply.body);
	}

	/** A new form (sort table) with the columns "attr:restrict:type", published; answers its sortId. */
	static String form(Browser admin, String sortCode, String... columns) throws Exception {
		// saveInfo returns the new sortId in msg.
		String sortId = json(admin.post("/info/saveInfo", "sortCode", sortCode, "sortName", sortCode, "sysName", "portal"))
				.getString("msg");
		for (String column : columns) {
			// "infoTitle:2:1" gives attr infoTitle, restrict 2 and type 1; a column with fewer
			// than three parts throws an index error.
			String[] c = column.split(":");
			assertEquals("T", json(admin.post("/info/saveMetadata", "sortId", sortId, "dataAttr", c[0], "dataRestrict", c[1],
					"dataType", c[2])).getString("flag"));
		}
		// Publishing comes after the columns, since a table with no metadata is refused as the
		// next test shows.
		assertEquals("T", json(admin.get("/info/publish?sortId=" + sortId)).getString("flag"));
		return sortId;
	}

	@Test
	public void sortTablesMetadataProtocolsAndDatasources() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		String code = "form_" + System.nanoTime();
		String sortId = json(admin.post("/info/saveInfo", "sortCode", code, "sortName", "表一", "sysName", "forms")).getString("msg");
		admin.post("/info/saveInfo", "sortCode", code + "b", "sortName", "表二", "sysName", "forms");
		// A second table with the same sortCode is refused, as is one without a code.
		assertEquals("F", json(admin.post("/info/saveInfo", "sortCode", code, "sortName", "重复")).getString("flag"));
		assertEquals("F", json(admin.post("/info/saveInfo", "sortName", "无编码")).getString("flag"));
		assertEquals(2, json(admin.get("/info/listInfo?sysName=forms")).getInt("total"));
		// Publishing is refused while the table has no metadata yet.
		assertEquals("F", json(admin.get("/info/publish?sortId=" + sortId)).getString("flag"));
		String metaId = json(admin.post("/info/saveMetadata", "sortId", sortId, "dataAttr", "title", "dataRestrict", "2"))
				.getString("msg");
		// A second "title" column on the same table is refused; the list still counts one.
		assertEquals("F", json(admin.post("/info/saveMetadata", "sortId", sortId, "dataAttr", "title")).getString("flag"));
		assertEquals(1, json(admin.get("/info/listMetadata?sortId=" + sortId)).getInt("total"));
		assertEquals("T", json(admin.get("/info/publish?sortId=" + sortId)).getString("flag"));
		assertEquals("T", json(admin.get("/info/stop?sortId=" + sortId)).getString("flag"));
		// The message counts the loaded tables and fields of sysName forms.
		assertTrue(json(admin.get("/info/initCache?sysName=forms")).getString("msg").contains("2个表单，1个字段"));
		assertEquals("T", json(admin.get("/info/delMetadata?metadataId=" + metaId)).getString("flag"));
		assertEquals("T", json(admin.get("/info/delInfo?sortId=" + sortId)).getString("flag"));
		assertEquals(1, json(admin.get("/info/listInfo?sysName=forms")).getInt("total"));

		String database = "db" + System.nanoTime();
		assertEquals("T", json(admin.post("/info/createDatabase", "databaseName", database)).getString("flag"));
		// Creating the same database a second time answers "F".
		assertEquals("F", json(admin.post("/info/createDatabase", "databaseName", database)).getString("flag"));
		assertEquals("数据库名不能为空！", json(admin.post("/info/createDatabase", "useDatasource", "x")).getString("msg"));

		// saveProtocol returns the new protocolId in msg, and infoProtocol reads the stored port
		// back by it.
		String protocolId = json(admin.post("/info/saveProtocol", "sysEname", code, "serverPort", "8018")).getString("msg");
		assertEquals("8018", json(admin.post("/info/infoProtocol", "protocolId", protocolId)).getString("serverPort"));
		assertTrue(json(admin.post("/info/listProtocol", "page", "1")).getInt("total") >= 1);
		admin.post("/info/saveDatasource", "datasourceName", code);
		assertTrue(json(admin.post("/info/listDatasource", "page", "1")).getInt("total") >= 1);
		assertEquals("T", json(admin.post("/info/loadDatasource", "page", "1")).getString("flag"));
		// Without a jar path the start request answers its message instead of starting anything.
		assertEquals("启动的jar文件路径不能为空！！", json(admin.post("/info/startServerProjet", "page", "1")).getString("msg"));
	}

	@Test
	public void recordsAreSavedListedCountedShownEditedAndDeleted() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		String code = "record_" + System.nanoTime();
		// A table whose infoId column has restrict 1, with infoTitle and pubTime at restrict 2.
		form(admin, code, "infoId:1:1", "infoTitle:2:1", "pubTime:2:6");
		// R0001 saves a record and returns its id in msg.
		String first = json(admin.post("/infoServlet", "doCode", "R0001", "sortCode", code, "infoTitle", "第一条")).getString("msg");
		admin.post("/infoServlet", "doCode", "R0001", "sortCode", code, "infoTitle", "第二条");
		// Without infoTitle the save is refused with the required-field message.
		assertEquals("表单的必填项不可为空", json(admin.post("/infoServlet", "doCode", "R0001", "sortCode", code)).getString("msg"));
		// R0004 answers a bare JSON array, so it is parsed with JSONArray instead of json.
		JSONArray list = JSONArray.fromObject(admin.post("/infoServlet", "doCode", "R0004", "sortCode", code).body);
		assertEquals(2, list.size());
		// count is the total of matching records, 2 here, whatever the pageSize.
		assertEquals(2, json(admin.post("/infoServlet", "doCode", "R0005", "sortCode", code, "pageSize", "1")).getInt("count"));
		assertEquals("T", json(admin.post("/infoServlet", "doCode", "R0002", "sortCode", code, "infoId", first, "infoTitle", "改"))
				.getString("flag"));
		assertEquals("改", json(admin.post("/infoServlet", "doCode", "R0007", "sortCode", code, "infoId", first)).getString("infoTitle"));
		assertEquals("T", json(admin.post("/infoServlet", "doCode", "R0008", "sortCode", code, "infoTitle", "改")).getString("flag"));
		// R0003 deletes by infoId and refuses without it.
		assertEquals("非空参数不可为空", json(admin.post("/infoServlet", "doCode", "R0003", "sortCode", code)).getString("msg"));
		assertEquals("T", json(admin.post("/infoServlet", "doCode", "R0003", "sortCode", code, "infoId", first)).getString("flag"));
		// R0006 answers a plain-text count: 1 once the first record is deleted.
		assertEquals("1", admin.post("/infoServlet", "doCode", "R0006", "sortCode", code).body);

		form(admin, code + "_m", "name:2:1");
		form(admin, code + "_s", "spec:2:1");
		String tabs = code + "_m," + code + "_s";
		// Ssave takes the comma-joined pair of forms in tabName and stores name in the main form
		// and spec in the sub form under one id.
		String id = json(admin.post("/infoServlet", "doCode", "Ssave", "tabName", tabs, "name", "螺丝", "spec", "M3")).getString("msg");
		admin.post("/infoServlet", "doCode", "Ssave", "tabName", tabs, "name", "螺母", "spec", "M4");
		// A save without spec, a field of the sub form, is refused.
		assertEquals("F", json(admin.post("/infoServlet", "doCode", "Ssave", "tabName", tabs, "name", "缺规格")).getString("flag"));
		// Read-side calls name the main and sub forms separately instead of through tabName, so
		// this pair is put in front of their other arguments.
		String[] pair = { "mainSortCode", code + "_m", "subSortCode", code + "_s" };
		assertEquals("2", admin.post("/infoServlet", concat(pair, "doCode", "Scount")).body);
		assertEquals(2, JSONArray.fromObject(admin.post("/infoServlet", concat(pair, "doCode", "Slist")).body).size());
		assertEquals("T", json(admin.post("/infoServlet", "doCode", "Sedit", "tabName", tabs, "infoId", id, "spec", "M3x8")).getString("flag"));
		assertEquals("M3x8", json(admin.post("/infoServlet", concat(pair, "doCode", "Sview", "infoId", id))).getString("spec"));
		assertEquals("T", json(admin.post("/infoServlet", "doCode", "Sdel", "tabName", tabs, "infoId", id)).getString("flag"));
		// One pair left after Sdel removes the first.
		assertEquals("1", admin.post("/infoServlet", concat(pair, "doCode", "Scount")).body);
		// Without a sign-in the servlet redirects with 302 instead of answering data.
		assertEquals(302, new Browser().post("/infoServlet", "doCode", "R0004", "sortCode", code).status);
	}

	/**
	 * Returns a's entries followed by b's in a new array; neither input is changed.
	 */
	static String[] concat(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** The forms of favourites and messages, made once for the run. */
	static void favouriteForms(Browser admin) throws Exception {
		// Looks for the code in the raw body and makes both forms only when keep_info is missing,
		// so notice is taken to exist whenever keep_info does.
		if (!admin.get("/info/listInfo?sortCode=keep_info").body.contains("keep_info")) {
			form(admin, "keep_info", "keepId:1:1", "infoId:2:1");
			form(admin, "notice", "noticeId:1:1", "noticeTitle:2:1");
		}
	}

	@Test
	public void favouritesAndMessagesAreCountedPerUser() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		favouriteForms(admin);
		// Counts are compared with this starting value, since favourites from earlier runs stay in
		// the table.
		long before = Long.parseLong(admin.post("/favoriteOrMqServlet", "doCode", "Fcount").body);
		String keep = json(admin.post("/favoriteOrMqServlet", "doCode", "Fsave", "infoId", "a")).getString("msg");
		admin.post("/favoriteOrMqServlet", "doCode", "Fsave", "infoId", "b");
		// Fsave without infoId is refused.
		assertEquals("F", json(admin.post("/favoriteOrMqServlet", "doCode", "Fsave")).getString("flag"));
		assertEquals(before + 2, Long.parseLong(admin.post("/favoriteOrMqServlet", "doCode", "Fcount").body));
		Browser other = WalletTest.member("f" + System.nanoTime());
		// Another member cannot delete the admin's favourite by its keepId.
		assertEquals("F", json(other.post("/favoriteOrMqServlet", "doCode", "Fdel", "keepId", keep)).getString("flag"));
		assertEquals("T", json(admin.post("/favoriteOrMqServlet", "doCode", "Fedit", "keepId", keep, "infoId", "c")).getString("flag"));
		assertEquals("T", json(admin.post("/favoriteOrMqServlet", "doCode", "Fdel", "keepId", keep)).getString("flag"));
		// One of the two new favourites is left after the delete.
		assertEquals(before + 1, Long.parseLong(admin.post("/favoriteOrMqServlet", "doCode", "Fcount").body));
		String notice = json(admin.post("/favoriteOrMqServlet", "doCode", "Msave", "noticeTitle", "你好")).getString("msg");
		assertEquals("T", json(admin.post("/favoriteOrMqServlet", "doCode", "Medit", "noticeId", notice, "noticeStatus", "1"))
				.getString("flag"));
		assertEquals("T", json(admin.post("/favoriteOrMqServlet", "doCode", "Mdel", "noticeId", notice)).getString("flag"));
		// Deleting the same message a second time answers "F".
		assertEquals("F", json(admin.post("/favoriteOrMqServlet", "doCode", "Mdel", "noticeId", notice)).getString("flag"));
	}
}
