/*
 * Drives the portal's template, web-content and contract-print endpoints as a signed-in admin,
 * checking both the JSON replies and the files written under target/portal. Sites are folders
 * under WCM, and read loads their files back for comparison. The article test needs a fixed order:
 * site inserts the website row and copies the default template set, a param row is inserted,
 * loadCache runs, and only then are channels and articles saved and published. Path checks post
 * each call that must be refused and expect flag "F", and the print test reads the generated .doc
 * from the upload folder.
 */
package com.norvevo.portal;

import static com.norvevo.portal.InfoTest.json;
import static com.norvevo.portal.UserAdminTest.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Template files, web content, contract print.
 */
public class ContentTest {
	/**
	 * Relative to the working directory, so the tests only find these files when run from the
	 * project root, where target/portal is the exploded webapp.
	 */
	static final String WCM = "target/portal/wcm/";

	/**
	 * Reads the whole file as UTF-8 so Chinese text compares exactly; a missing file throws, which
	 * fails the calling test instead of yielding an empty string.
	 */
	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Takes one template set from copy to rewrite: copyDir clones folder "default" into site code
	 * "tpl", then setTemplateParams replaces the region between a start and an end marker that
	 * share the same temp code.
	 */
	@Test
	public void templateSetIsCopiedEditedAndConverted() throws Exception {
		Browser browser = admin();
		// copyDir answers flag "T", while setTemplateParams below answers "true", so each
		// assertion uses its own endpoint's spelling.
		assertEquals("T", json(browser.post("/trans/template/copyDir", "tempDir", "default", "siteCode", "tpl")).getString("flag"));
		assertTrue(new File(WCM + "tpl/template/index.inc").isFile());
		assertTrue(json(browser.post("/trans/template/editTemp", "fileName", "default/template/top.inc")).getString("content")
				.contains("firstList"));
		browser.post("/trans/template/saveFile", "fileName", "tpl/html/part.html",
				"fileText", "<p><!-- temp=\"k\" start -->旧<!-- temp=\"k\" end --></p>");
		assertEquals("true", json(browser.post("/trans/template/setTemplateParams", "filePath", "/tpl/html/part.html",
				"code", "k", "newContent", "新")).getString("flag"));
		// (?s) lets . cross newlines, and the pattern allows the new text on its own line with any
		// whitespace before the end marker, so only the marked region's content is pinned.
		assertTrue(read(WCM + "tpl/html/part.html").matches("(?s)<p><!-- temp=\"k\" start -->\n新\n\\s*<!-- temp=\"k\" end --></p>"));
		JSONObject list = json(browser.get("/trans/template/fileList?floderName=tpl"));
		// Two entries after copyDir and saveFile, with the html folder row sorted first and its id
		// written with "-" where the path has "/".
		assertEquals(2, list.getInt("total"));
		assertEquals("tpl-html", list.getJSONArray("rows").getJSONObject(0).getString("id"));
	}

	@Test
	public void templateFilesStayInsideTheirFolders() throws Exception {
		Browser browser = admin();
		// escape.txt is written at the template root first, so the refused read below is due to
		// the path check and not to a missing file.
		browser.post("/trans/template/saveFile", "fileName", "escape.txt", "fileText", "x");
		assertFalse(json(browser.post("/trans/template/editTemp", "fileName", "../escape.txt")).has("content"));
		// Each row is an endpoint name followed by name/value pairs; convertData's dataUrl points
		// at the portal's own index.jsp so the fetch itself would succeed.
		String[][] refused = { { "editTemp", "exeType", "saveTemp", "fileName", "../escape.txt" }, { "saveFile", "fileName", "../escape.txt" },
				{ "doFile", "id", "..", "fileName", "index.jsp" }, { "copyTemp", "tempPath", "/default/template/top.inc", "siteCode", "../escape" },
				{ "copyDir", "tempDir", "default", "siteCode", "../escape" },
				{ "convertData", "folderPath", "../escape", "fileName", "escape", "dataUrl", PortalServer.url() + "/index.jsp" } };
		for (String[] call : refused) {
			// copyOfRange drops the endpoint name so only the pairs are posted, and call[0] serves
			// as the assertion message so a failure names the endpoint that let the path through.
			assertEquals(call[0], "F", json(browser.post("/trans/template/" + call[0], Arrays.copyOfRange(call, 1, call.length))).getString("flag"));
		}
		// fileList answers an empty body, not JSON, for a parent-folder name.
		assertEquals("", browser.get("/trans/template/fileList?floderName=..").body);
		// saveTemp is a multipart upload and checks sysTemplate.templateUrl, answering the message
		// in msg.
		assertEquals("错误信息: 模板路径不合法", json(UploadBankFlowTest.upload("/trans/template/saveTemp", browser, "a.ftl", "text/plain",
				new byte[1], "sysTemplate.templateUrl", "../escape", "sysTemplate.templateName", "a.ftl")).getString("msg"));
		// without a folderPath the data file goes straight under the web root
		new File("target/portal/escape.json").delete();
		// The delete just before makes the isFile check prove that this call wrote the file.
		browser.post("/trans/template/convertData", "fileName", "escape", "dataUrl", PortalServer.url() + "/index.jsp");
		assertTrue(new File("target/portal/escape.json").isFile());
	}

	/** A new site with the shipped template set; answers its siteId. */
	static String site(Browser browser, String siteCode, String siteName) throws Exception {
		// Inserts one website row in the cms datasource; the new key comes back in "ids".
		String siteId = json(browser.post("/trans/submit/dymicSql", "datasource", "cms", "modelTypes", "i_tWebsite",
				"tWebsite.siteCode", siteCode, "tWebsite.siteName", siteName)).getString("ids");
		// copyDir's reply is not checked here, so a failed copy only shows up in the callers'
		// later file assertions.
		browser.post("/trans/template/copyDir", "tempDir", "default", "siteCode", siteCode);
		return siteId;
	}

	/**
	 * Full article cycle on site "pub": keywords are masked, published pages and the channel's
	 * data file are written, and withdrawing removes both the page and its entry.
	 */
	@Test
	public void articlesArePublishedFilteredListedAndWithdrawn() throws Exception {
		Browser browser = admin();
		String siteId = site(browser, "pub", "测试站");
		// Keywords are separated by newlines; the 赌博 in each article body later shows as *** in
		// the published page.
		browser.post("/trans/template/saveKeyWord", "keyWords", "赌博\n诈骗");
		// Registers the query for page t-manuscript-pub-json; the loadCache that follows must come
		// after this insert for the row to be in the cache.
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", "searchForm",
				"sysParamManager.pageName", "t-manuscript-pub-json", "sysParamManager.modelTypes", "s_tManuscript",
				"sysParamManager.sqlKeyId", "objInfo");
		browser.get("/sendPage/loadCache");
		// Each saveChannel consumes one form token, so a fresh one is fetched per call.
		String token = browser.get("/sendPage/token?token=1").body;
		assertEquals("T", json(browser.post("/trans/submit/saveChannel", "doCode", "saveChannel", "formToken", token,
				"channelName", "公告", "channelCode", "bulletin", "siteCode", "pub", "siteId", siteId, "parentId", "0",
				"tempName", "article.inc")).getString("flag"));
		// saveChannel's reply carries no id, so the channel id is read back from the channel list
		// by channelCode.
		String channelId = json(browser.get("/trans/list/cllist?doCode=cllist&channelCode=bulletin")).getJSONArray("rows")
				.getJSONObject(0).getString("channelId");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			// saveArtice returns the new manuscript id in msg, and publishArtice takes it as
			// manuscriptId.
			ids[i] = json(browser.post("/trans/submit/saveArtice", "doCode", "saveArtice", "channelId", channelId,
					"title", "标题" + i, "type", "1", "url", "a" + i + ".html", "manuscriptContent", "内容" + i + "不许赌博"))
					.getString("msg");
			assertEquals("发布成功", json(browser.post("/trans/submit/publishArtice", "doCode", "publishArtice",
					"manuscriptId", ids[i])).getString("msg"));
		}
		assertTrue(read(WCM + "pub/html/a1.html").contains("<div class=\"content\">内容1不许***</div>"));
		// The channel's data file is named by its channelCode, and total counts its published
		// articles: 2 after both publishes.
		assertEquals(2, JSONObject.fromObject(read(WCM + "pub/data/bulletin.json")).getInt("total"));
		assertEquals(2, json(browser.get("/trans/list/mtlist?doCode=mtlist&status=2&channelId=" + channelId)).getInt("total"));
		assertTrue(browser.post("/trans/submit/preViewAritce", "doCode", "preArtice", "manuscriptId", ids[0]).body
				.contains("<h1>标题0</h1>"));
		assertTrue(browser.get("/wcmServlet?doCode=viewArtice&infoId=" + ids[1]).body.contains("<h1>标题1</h1>"));
		// url is the published page's path below WCM, which is the file the assertion after it
		// expects to be removed.
		assertEquals("撤销成功", json(browser.post("/trans/submit/unpublishArtice", "doCode", "unpublishArtice",
				"manuscriptId", ids[1], "url", "pub/html/a1.html")).getString("msg"));
		assertFalse(new File(WCM + "pub/html/a1.html").exists());
		// Withdrawing one of two articles leaves total 1 in bulletin.json.
		assertEquals(1, JSONObject.fromObject(read(WCM + "pub/data/bulletin.json")).getInt("total"));
		// A channel with no siteCode; an article in it whose url starts with "../" must fail to
		// publish and write nothing under target/portal.
		browser.post("/trans/submit/saveChannel", "doCode", "saveChannel", "formToken", browser.get("/sendPage/token?token=1").body,
				"channelName", "无站点", "channelCode", "nosite", "parentId", "0");
		String plain = json(browser.get("/trans/list/cllist?doCode=cllist&channelCode=nosite")).getJSONArray("rows").getJSONObject(0)
				.getString("channelId");
		String out = json(browser.post("/trans/submit/saveArtice", "doCode", "saveArtice", "channelId", plain, "title", "外",
				"type", "1", "url", "../outside.html", "manuscriptContent", "外")).getString("msg");
		assertEquals("F", json(browser.post("/trans/submit/publishArtice", "doCode", "publishArtice", "manuscriptId", out)).getString("flag"));
		assertFalse(new File("target/portal/outside.html").exists());
		// delArtice without manuscriptId answers a message that names the missing parameter.
		assertEquals("缺少参数[manuscriptId]", json(browser.post("/trans/submit/delArtice", "doCode", "delArtice")).getString("msg"));
	}

	/**
	 * 1234.5 is written as 1 thousand, 2 hundred, 3 ten, 4 units, then 5 tenths, in capital
	 * numerals followed by the figure.
	 */
	@Test
	public void contractDocCarriesItsNumberAndPriceInCapitals() throws Exception {
		JSONObject reply = json(admin().post("/common/print/cteateDoc", "proName", "城南地块", "proType", "土地",
				"contractNo", "HT-1", "contractPrice", "1234.5", "sellerCname", "甲", "userCname", "乙"));
		// msg is itself a JSON string, so it is parsed a second time; filePath is under
		// /atta/print and named by proName.
		assertEquals("/atta/print/城南地块.doc", JSONObject.fromObject(reply.getString("msg")).getString("filePath"));
		String doc = read("target/portal/upload/atta/print/城南地块.doc");
		assertTrue(doc.contains("人民币壹仟贰佰叁拾肆元伍角（￥1234.5元）"));
		// The number appears as three digits, followed in brackets by three characters drawn from
		// the listed numerals.
		assertTrue(doc.matches("(?s).*第\\d{3}号（第[零一二三四五六七八九]{3}号）.*"));
	}
}
