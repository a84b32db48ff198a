/*
 * Integration tests of the code-generation endpoints under /common/coding. Each test signs in as
 * admin and inserts metadata rows through /trans/submit/dymicSql. It then calls a generator and
 * checks the JSON reply or files written under target/portal. The helpers table and page insert a
 * table definition with its fields and a page definition. The generated text is checked with
 * contains, equals or a regex, so spacing and <br> separators in the expected strings must match
 * exactly.
 */
package com.norvevo.portal;

import static com.norvevo.portal.ContentTest.read;
import static com.norvevo.portal.InfoTest.json;
import static com.norvevo.portal.UserAdminTest.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.zip.ZipFile;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Code generation.
 */
public class CodingTest {

	/**
	 * Inserts a sortInfo row with objName equal to sortId, sortName table + "表" and system "gen".
	 * It then inserts one metadata row per field, each of type "5" with length 32. reserved1 holds
	 * the field's index; the first field gets dataRestrict "1" and the others "3".
	 */
	private static void table(Browser browser, String sortId, String table, String... fields) throws Exception {
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_sortInfo", "sortInfo.sortId", sortId,
				"sortInfo.infoTableName", table, "sortInfo.objName", sortId, "sortInfo.sortName", table + "表", "sortInfo.sysName", "gen");
		// For table(b, "genPro", "gen_pro", "proId", "proName"), proId gets restrict "1" and
		// reserved1 "0", and proName gets "3" and "1". The DDL and document checks below show "1"
		// giving not null plus primary key and "3" giving a nullable column.
		for (int i = 0; i < fields.length; i++) {
			browser.post("/trans/submit/dymicSql", "modelTypes", "i_metadata", "metadata.sortId", sortId, "metadata.dataAttr",
					fields[i], "metadata.dataShortName", fields[i], "metadata.dataName", fields[i] + "名", "metadata.dataType", "5",
					"metadata.dataLength", "32", "metadata.dataRestrict", i == 0 ? "1" : "3", "metadata.reserved1", String.valueOf(i));
		}
	}

	/** A page definition pageId (code folder pageId) of the table mainObj, rendered by coding/pages/objName-list.inc. */
	private static void page(Browser browser, String pageId, String mainObj, String pageName) throws Exception {
		// codeUrl equals pageId, and the item.jsp check shows the output landing in
		// WEB-INF/pages/<pageId>/<pageName>.
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_sysPageManager", "sysPageManager.pageId", pageId,
				"sysPageManager.mainObj", mainObj, "sysPageManager.codeUrl", pageId, "sysPageManager.pageName", pageName,
				"sysPageManager.templateUrl", "coding/pages", "sysPageManager.templateName", "objName-list.inc");
	}

	@Test
	public void tablesGiveSqlDesignDocumentAndListPage() throws Exception {
		Browser browser = admin();
		table(browser, "genPro", "gen_pro", "proId", "proName");
		table(browser, "genDeal", "gen_deal", "dealId");
		table(browser, "genLog", "gen_log");
		// genLog gets its only field here: logText of type "7", restrict "3" and no dataAttr,
		// which renders as clob on oracle and text on mySql and sqlserver.
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_metadata", "metadata.sortId", "genLog", "metadata.dataShortName", "logText",
				"metadata.dataType", "7", "metadata.dataRestrict", "3");
		// Registers system "gen", the sysEname used by createDataBaseDoc below.
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_uctSys", "uctSys.sysEname", "gen", "uctSys.sysCname", "测试系统");
		// Type "5" with length 32 renders as varchar(32), and restrict "1" adds not null and
		// primary key(proId).
		assertTrue(json(browser.post("/common/coding/buildSql", "databaseType", "mySql")).getString("msg").contains(
				"create table gen_pro( <br> proId  varchar(32)  not null , <br> proName  varchar(32) , <br> primary key(proId) <br>); <br>"));
		// a table without a primary key: no comma before the closing parenthesis
		assertTrue(json(browser.post("/common/coding/buildSql", "databaseType", "oracle")).getString("msg").contains(
				"create table gen_log( <br>logText  clob  <br>); <br>"));
		for (String databaseType : new String[] { "mySql", "sqlserver" }) {
			assertTrue(json(browser.post("/common/coding/buildSql", "databaseType", databaseType)).getString("msg").contains(
					"create table gen_log( <br> logText  text  <br>); <br>"));
		}
		// The reply's msg is itself a JSON string and is parsed a second time. downloadHtml begins
		// with /upload, which is mapped onto target/portal/upload by cutting that prefix.
		JSONObject doc = JSONObject.fromObject(json(browser.post("/common/coding/createDataBaseDoc", "sysEname", "gen")).getString("msg"));
		String html = read("target/portal/upload" + doc.getString("downloadHtml").substring("/upload".length()));
		// The document numbers gen_deal as section 1 and labels it with its table name and
		// sortName.
		assertTrue(html.contains("<h2>1. gen_deal（gen_deal表）</h2>"));
		assertTrue(html.contains("<tr><td>proName</td><td>proName名</td><td>varchar</td><td>32</td><td>可空</td></tr>"));
		// buildProject with filePath "gen" writes WEB-INF/pages/gen/genPro-list.jsp, and
		// /sendPage/gen/genPro-list renders it with the gen_pro表 heading.
		assertEquals("T", json(browser.post("/common/coding/buildProject", "tempIds", "genPro", "filePath", "gen",
				"createTemplate", "1")).getString("flag"));
		assertTrue(read("target/portal/WEB-INF/pages/gen/genPro-list.jsp").contains("<th data-field=\"proName\">proName名</th>"));
		assertTrue(browser.get("/sendPage/gen/genPro-list").body.contains("<h3>gen_pro表</h3>"));
	}

	@Test
	public void pageContentIsRenderedFromThePageDefinition() throws Exception {
		Browser browser = admin();
		table(browser, "listItem", "list_item", "itemId");
		page(browser, "listPage", "list_item", "item.jsp");
		assertEquals("T", json(browser.post("/common/coding/createPageContent", "pageId", "listPage")).getString("flag"));
		assertTrue(read("target/portal/WEB-INF/pages/listPage/item.jsp").contains("<th data-field=\"itemId\">itemId名</th>"));
	}

	@Test
	public void pageWithADetailTabGetsTheTabsFormRecords() throws Exception {
		Browser browser = admin();
		table(browser, "tabLine", "tab_line", "lineId");
		page(browser, "tabPage", "tab_line", "line.jsp");
		// Adds detail tab 1 to tabPage for object tabLine. The cached form key is then "addForm" +
		// tabNo + "_" + pageName, i.e. addForm1_line.jsp, in cache iusparamcache.
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_sysPageDetail", "sysPageDetail.moduleId", "tabPage",
				"sysPageDetail.tabNo", "1", "sysPageDetail.objName", "tabLine");
		assertEquals("T", json(browser.post("/common/coding/createPage", "pageId", "tabPage")).getString("flag"));
		assertTrue(json(browser.get("/sendPage/viewCache?spaeName=iusparamcache&code=addForm1_line.jsp")).getString("msg")
				.contains("modelTypes=i_tabLine"));
	}

	@Test
	public void siteByIdAndChannelPagesAreWritten() throws Exception {
		Browser browser = admin();
		String siteId = ContentTest.site(browser, "gensite", "生成站点");
		for (String code : new String[] { "c1", "c2" }) {
			// A new form token is fetched before each channel save.
			String token = browser.get("/sendPage/token?token=1").body;
			browser.post("/trans/submit/saveChannel", "doCode", "saveChannel", "formToken", token, "channelName", "栏目" + code,
					"channelCode", code, "codeName", code, "siteId", siteId, "siteCode", "gensite", "parentId", "0",
					"isNavigation", "1", "status", "1", "tempList", "list.inc", "redirectUrl", "/html/" + code + "/index.html");
		}
		assertEquals("T", json(browser.post("/common/coding/createWebSite", "siteId", siteId)).getString("flag"));
		// (?s) lets .* span lines; the pattern requires the c1 link to come before the c2 name on
		// the site index.
		assertTrue(read(ContentTest.WCM + "gensite/html/index.html").matches("(?s).*<li><a href=\"/wcm/gensite/html/c1/index.html\">栏目c1</a>.*栏目c2.*"));
		// The channel id for code c2 is taken from the first row of the channel list.
		String channelId = json(browser.get("/trans/list/cllist?doCode=cllist&channelCode=c2")).getJSONArray("rows")
				.getJSONObject(0).getString("channelId");
		assertEquals("栏目发布完成", json(browser.post("/common/coding/createWebChannel", "channelId", channelId)).getString("msg"));
		assertTrue(read(ContentTest.WCM + "gensite/html/c2/index.html").contains("<title>栏目c2 - 生成站点</title>"));
		// Publishing a channel also writes data/channel_index_<code>.json beside the HTML.
		assertTrue(new File(ContentTest.WCM + "gensite/data/channel_index_c2.json").isFile());
	}

	@Test
	public void cateMenuGivenByIdIsNamedAfterTheCategoryNumber() throws Exception {
		Browser browser = admin();
		// The module id is menuModule but its cateNo is menuCate, and the expected file is named
		// after menuCate.
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_sysModule", "sysModule.moduleId", "menuModule", "sysModule.cateNo", "menuCate");
		assertEquals("T", json(browser.post("/common/coding/buildCateMenu", "cateId", "menuModule")).getString("flag"));
		assertTrue(new File("target/portal/common/plateform/left-menu-menuCate.ftl").isFile());
	}

	@Test
	public void zeroTimeOfATemplateRendersEmpty() throws Exception {
		Browser browser = admin();
		String siteId = ContentTest.site(browser, "zerosite", "零时站点");
		// With [${timeStr('0')}] as the template, the generated top.html must be exactly "[]", so
		// time 0 renders as empty text.
		browser.post("/trans/template/saveFile", "fileName", "zerosite/template/top.inc", "fileText", "[${timeStr('0')}]");
		browser.post("/common/coding/createWebSite", "siteId", siteId);
		assertEquals("[]", read(ContentTest.WCM + "zerosite/html/top.html"));
	}

	@Test
	public void serverProjectIsZippedForDownload() throws Exception {
		// From sysEname "demo" the reply points at demo-server.zip. The zip must hold
		// DemoServerApplication.java, and the unpacked application.properties must carry
		// server.port=9090.
		JSONObject reply = json(admin().post("/common/coding/createServerProject", "sysEname", "demo", "serverPort", "9090"));
		assertEquals("/upload/project/demo-server.zip", reply.getString("msg"));
		try (ZipFile zip = new ZipFile("target/portal/upload/project/demo-server.zip")) {
			assertTrue(zip.getEntry("demo-server/src/main/java/com/DemoServerApplication.java") != null);
		}
		assertTrue(read("target/portal/upload/project/demo-server/src/main/resources/application.properties").contains("server.port=9090"));
	}

	@Test
	public void missingRequiredParametersAreRefused() throws Exception {
		Browser browser = admin();
		assertEquals("栏目标识不能为空！", json(browser.post("/common/coding/createWebChannel")).getString("msg"));
		assertEquals("站点代号或者站点ID必须有一个不为空！", json(browser.post("/common/coding/createWebSite")).getString("msg"));
		assertEquals("请选择需要生成工程的系统", json(browser.post("/common/coding/createProject")).getString("msg"));
		assertEquals("缺少方法参数", json(browser.post("/common/coding/buildProjects")).getString("msg"));
		assertEquals("系统标识不能为空", json(browser.post("/common/coding/createDictCateList")).getString("msg"));
	}
}
