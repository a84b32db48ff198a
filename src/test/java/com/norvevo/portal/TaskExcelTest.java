/*
 * Tests scheduled-task administration, spreadsheet import and export, and Word export, all over
 * HTTP against a running portal. Tasks are saved with a job class name, time fields and a unique
 * description. The tests poll the file system under target/portal until the job's output appears,
 * then stop and delete the task by the key found through the task list. The Excel test builds a
 * workbook in memory, uploads it and registers parameter rows for the forms it uses. It then
 * reloads the cache and reads the exported files back with POI.
 */
package com.norvevo.portal;

import static com.norvevo.portal.InfoTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * Task administration, a scheduled job, Excel import and export, Word export.
 */
public class TaskExcelTest {

	/**
	 * Searches only the rows of one list response, fetched without paging parameters, and returns
	 * null when no row has the description. Each description carries a nanoTime suffix, so at most
	 * one row from this run matches.
	 */
	private static JSONObject task(Browser browser, String description) throws Exception {
		for (Object row : JSONObject.fromObject(browser.get("/task/list!data.action").body).getJSONArray("rows")) {
			if (description.equals(((JSONObject) row).getString("description"))) {
				return (JSONObject) row;
			}
		}
		return null;
	}

	@Test
	public void theManuscriptJobPublishesThePendingManuscripts() throws Exception {
		Browser browser = UserAdminTest.admin();
		String n = String.valueOf(System.nanoTime());
		browser.post("/trans/submit/saveChannel", "doCode", "saveChannel", "formToken", TransTest.token(browser),
				"channelName", "待发布", "channelCode", "job" + n, "siteCode", "job", "parentId", "0");
		String channelId = json(browser.get("/trans/list/cllist?doCode=cllist&channelCode=job" + n)).getJSONArray("rows")
				.getJSONObject(0).getString("channelId");
		// a manuscript whose channel is gone is passed over, the others still published
		browser.post("/trans/submit/saveArtice", "doCode", "saveArtice", "channelId", "gone" + n, "title", "无栏目" + n,
				"url", "job/gone" + n + ".html", "status", "1");
		// This is the manuscript expected to be published, since it has a channel, a url and
		// content. Its page is the file polled for below.
		browser.post("/trans/submit/saveArtice", "doCode", "saveArtice", "channelId", channelId, "title", "定时" + n,
				"url", "job/" + n + ".html", "status", "1", "manuscriptContent", "正文" + n);
		// This manuscript has no url. The final check counts only one manuscript of this channel
		// in status 2, so it is not published.
		browser.post("/trans/submit/saveArtice", "doCode", "saveArtice", "channelId", channelId, "title", "无地址" + n,
				"status", "1");
		assertEquals("T", json(browser.post("/task/save.action", "className",
				"com.norvevo.portal.thread.CreateManuscriptSchedulerJob", "hour", "0", "minute", "0", "second", "1",
				"taskStatus", "1", "description", "稿件" + n)).getString("flag"));
		// The url given to the manuscript becomes the path of the generated page under
		// target/portal/wcm.
		File page = new File("target/portal/wcm/job/" + n + ".html");
		// Polls up to 50 times at 100 ms, about five seconds, and falls through without failing. A
		// page that is never written fails later, at readAllBytes.
		for (int i = 0; i < 50 && !page.isFile(); i++) {
			Thread.sleep(100);
		}
		// The task is stopped before it is deleted, because the next test shows a running task
		// can't be deleted. Both steps run before the assertions, so a failing check does not
		// leave the job scheduled.
		String key = task(browser, "稿件" + n).getString("taskKey");
		browser.get("/task/stop.action?key=" + key);
		browser.get("/task/del.action?key=" + key);
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("正文" + n));
		assertEquals(1, json(browser.get("/trans/list/mtlist?doCode=mtlist&status=2&channelId=" + channelId)).getInt("total"));
	}

	@Test
	public void aTaskAddedRunsItsJobUntilStoppedAndIsDeleted() throws Exception {
		Browser browser = new Browser();
		browser.login("admin", "admin123");
		String code = "news" + System.nanoTime();
		// The data url points at the portal's own /res/uct/login. The job fetches it and writes
		// the reply to a file under jsondata named after the channel code.
		assertEquals("true", json(browser.post("/trans/submit/dymicSql", "modelTypes", "i_sysDataUrl",
				"sysDataUrl.dataAddress", "/jsondata", "sysDataUrl.channelCode", code, "sysDataUrl.dataUrl",
				PortalServer.url() + "/res/uct/login")).getString("flag"));
		String description = "JSON数据" + code;
		assertEquals("T", json(browser.post("/task/save.action", "className",
				"com.norvevo.portal.thread.JsonDataInitSchedulerJob", "hour", "0", "minute", "0", "second", "1",
				"taskStatus", "1", "description", description)).getString("flag"));
		JSONObject task = task(browser, description);
		// openStart is true straight after the save because taskStatus 1 was posted with it.
		assertTrue(task.getBoolean("openStart"));
		File data = new File("target/portal/jsondata/" + code + ".json");
		for (int i = 0; i < 50 && !data.isFile(); i++) {
			Thread.sleep(100);
		}
		// The file holds what the job fetched from the login endpoint without a session, so its
		// flag is F.
		assertEquals("F", json(browser.get("/jsondata/" + code + ".json")).getString("flag"));
		String key = task.getString("taskKey");
		// Deleting a task that is still running is refused with a message.
		assertEquals("任务已开启不能删除", json(browser.get("/task/del.action?key=" + key)).getString("msg"));
		assertEquals("T", json(browser.get("/task/stop.action?key=" + key)).getString("flag"));
		assertFalse(task(browser, description).getBoolean("openStart"));
		// The pause lets a run already in progress finish before the file is removed. The later
		// 1.5-second wait then shows that no further run recreates the file, so the stop has taken
		// effect.
		Thread.sleep(300);
		assertTrue(data.delete());
		Thread.sleep(1500);
		assertFalse(data.exists());
		assertEquals("T", json(browser.get("/task/del.action?key=" + key)).getString("flag"));
		assertNull(task(browser, description));
		// For an unknown key, start still answers T, and add answers with an empty className.
		assertEquals("T", json(browser.get("/task/start.action?key=nosuch")).getString("flag"));
		assertEquals("", json(browser.get("/task/add.action?key=nosuch")).getString("className"));
	}

	@Test
	public void excelRowsAreImportedExportedAndWordIsWritten() throws Exception {
		Browser browser = new Browser();
		browser.login("admin", "admin123");
		XSSFWorkbook book = new XSSFWorkbook();
		Sheet sheet = book.createSheet();
		// A header row plus two data rows. Every cell, the quantities included, is written as a
		// string.
		String[][] cells = { { "名称", "规格", "数量" }, { "苹果", "大", "3" }, { "梨", "小", "5" } };
		for (int r = 0; r < cells.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < 3; c++) {
				row.createCell(c).setCellValue(cells[r][c]);
			}
		}
		ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
		book.write(xlsx);
		book.close();
		// The upload reply's murl is the stored file's URL, and it is what the import accepts as
		// excelFile.
		String murl = json(UploadBankFlowTest.upload(browser, "goods.xlsx",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", xlsx.toByteArray(),
				"upload_sysName", "excel")).getString("murl");
		// Each parameter row binds a form and page name to a model type. loadCache must run after
		// these rows for the import and the template export to find them.
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", "goodsForm",
				"sysParamManager.pageName", "goodsPage", "sysParamManager.modelTypes", "i_goods");
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_sysParamManager", "sysParamManager.formName", "tplForm",
				"sysParamManager.pageName", "tplPage", "sysParamManager.modelTypes", "i_smExpTemplates");
		assertEquals("T", json(browser.get("/sendPage/loadCache")).getString("flag"));
		// Without excelFile the import answers that no matching parameter setting was found.
		assertTrue(json(browser.post("/trans/submit/impexcel", "pageName", "goodsPage", "formName", "goodsForm",
				"modelName", "goods")).getString("msg").startsWith("未检测到相应的参数设置"));
		assertEquals("T", json(browser.post("/trans/submit/impexcel", "pageName", "goodsPage", "formName", "goodsForm",
				"modelName", "goods", "excelFile", murl)).getString("flag"));
		// The same bytes given as a plain local path are not imported. Only the uploaded URL above
		// gives T.
		Files.write(new File("target/goods.xlsx").toPath(), xlsx.toByteArray());
		assertEquals("F", json(browser.post("/trans/submit/impexcel", "pageName", "goodsPage", "formName", "goodsForm",
				"modelName", "goods", "excelFile", "target/goods.xlsx")).getString("flag"));

		// The export writes an .xls under loadFile-out and returns its URL in msg. The file is
		// then fetched with the admin's cookie.
		JSONObject out = json(browser.post("/trans/submit/outexcel", "objName", "goods", "newFileName", "goods.xls"));
		assertEquals("T", out.getString("flag"));
		assertTrue(out.getString("msg").endsWith("/loadFile-out/goods.xls"));
		Sheet goods = new HSSFWorkbook(new ByteArrayInputStream(UploadBankFlowTest.fetch(browser, out.getString("msg"))))
				.getSheet("goods");
		StringBuilder exported = new StringBuilder();
		for (Row row : goods) {
			// Each cell up to getLastCellNum is read as a string, so a missing or non-string cell
			// throws here.
			for (int c = 0; c < row.getLastCellNum(); c++) {
				exported.append(row.getCell(c).getStringCellValue()).append(',');
			}
			exported.append('\n');
		}
		// The first check needs both fruit names after the start of the text. The last needs that
		// no splitAttr column was exported.
		assertTrue(exported.toString(), exported.indexOf("苹果") > 0 && exported.indexOf("梨") > 0
				&& exported.indexOf("splitAttr") < 0);
		// a row with an empty column is exported too
		browser.post("/trans/submit/dymicSql", "modelTypes", "i_fruit", "fruit.name", "苹果-#-梨", "fruit.qty", "1-#-2-#-3");
		assertEquals("T", json(browser.post("/trans/submit/outexcel", "objName", "fruit", "newFileName", "fruit.xls"))
				.getString("flag"));

		// The objColumn JSON names the columns of the goods object for the template. The first row
		// of the template carries their titles in order, so cell 1 holds the second title.
		JSONObject template = json(browser.post("/trans/submit/outtemplates", "pageName", "tplPage", "formName", "tplForm",
				"smExpTemplates.tempEname", "goodsTpl", "smExpTemplates.objColumn",
				"[{\"objName\":\"goods\",\"objColumns\":[{\"title\":\"名称\"},{\"title\":\"规格\"}]}]"));
		assertEquals("T", template.getString("flag"));
		byte[] tpl = UploadBankFlowTest.fetch(browser, template.getString("msg"));
		assertEquals("规格", new HSSFWorkbook(new ByteArrayInputStream(tpl)).getSheetAt(0).getRow(0).getCell(1)
				.getStringCellValue());

		// The Word export takes no parameters. Its file must contain a fixed text run, searched
		// for in the raw bytes decoded as UTF-8.
		JSONObject word = json(browser.post("/trans/submit/outword"));
		assertEquals("T", word.getString("flag"));
		assertTrue(new String(UploadBankFlowTest.fetch(browser, word.getString("msg")), "UTF-8").contains("<w:t>kkkkkkk111111</w:t>"));
	}
}
