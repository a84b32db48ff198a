/*
 * Tests file upload, the bank endpoints and the audit workflow. It also supplies the multipart
 * upload and fetch helpers that the Excel tests reuse. upload builds the multipart body by hand,
 * form fields first and the file part last, and sends it with the browser's send. fetch uses a
 * separate HTTP client and copies only the portal_token cookie. The workflow test starts an audit
 * process and reads its task, node and history. It then inserts a department tree, a role and
 * users to check how candidate users are chosen.
 */
package com.norvevo.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

/**
 * Upload, bank, workflow.
 */
public class UploadBankFlowTest {

	/** A multipart post of one file to /uploadServlet with the form fields name, value … */
	static Browser.Reply upload(Browser browser, String fileName, String type, byte[] data, String... fields)
			throws IOException {
		return upload("/uploadServlet", browser, fileName, type, data, fields);
	}

	/** The same multipart post to path. */
	static Browser.Reply upload(String path, Browser browser, String fileName, String type, byte[] data, String... fields)
			throws IOException {
		// The nanoTime suffix gives each call its own boundary.
		String boundary = "----portal" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Fields are read as name and value pairs, and the i + 1 bound drops a trailing name that
		// has no value. For example, four fields give two parts, and three give one.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		// The file part always comes after the fields and is named file. The type is sent as
		// given, and the checks in the upload test show the server judges more than this header.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		// The leading CRLF ends the file data, and the two extra dashes mark the closing boundary.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpPost post = new HttpPost(PortalServer.url() + path);
		post.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
		post.setEntity(new ByteArrayEntity(body.toByteArray()));
		return browser.send(post);
	}

	/** The bytes at url, fetched with the sign-in cookie of browser when it has one. */
	static byte[] fetch(Browser browser, String url) throws IOException {
		HttpGet get = new HttpGet(url);
		// Only the portal_token cookie is forwarded. With a null browser, or one that is not
		// signed in, the request goes without a cookie, as the object-store reads below do.
		if (browser != null && browser.cookie("portal_token") != null) {
			get.setHeader("Cookie", "portal_token=" + browser.cookie("portal_token"));
		}
		// The client and the response both close after the body is read. Any status other than 200
		// fails, with the URL as the message.
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(get)) {
			assertEquals(url, 200, response.getStatusLine().getStatusCode());
			return EntityUtils.toByteArray(response.getEntity());
		}
	}

	private static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image starts all black, so only the size varies between calls.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void uploadIsStoredLocallyAndOnOssWithItsThumbnail() throws Exception {
		Browser browser = new Browser();
		// Before sign-in, the upload is answered with a redirect.
		assertEquals(302, upload(browser, "a.png", "image/png", png(10, 10)).status);
		browser.login("admin", "admin123");
		byte[] image = png(100, 1000);
		JSONObject up = JSONObject.fromObject(upload(browser, "a.png", "image/png", image, "upload_sysName", "test",
				"upload_folder", "img", "idname", "pic", "fileNum", "2").body);
		assertEquals("T", up.getString("flag"));
		assertEquals("pic", up.getString("id"));
		File local = new File(up.getString("filePath"), up.getString("fileNameNew"));
		// The local path follows the sysName and folder fields, then an eight-digit directory and
		// a numeric file name. Backslashes are turned into slashes so the pattern also holds on
		// Windows.
		assertTrue(local.getPath(), local.getPath().replace('\\', '/').matches(".*/upload/atta/test/img/\\d{8}/\\d+\\.png"));
		assertArrayEquals(image, Files.readAllBytes(local.toPath()));
		String murl = up.getString("murl");
		assertTrue(murl, murl.startsWith("http://127.0.0.1:18090/oss/portal/img/"));
		// The stored copy is also served from the object store under the folder name, and it is
		// read with no cookie.
		assertArrayEquals(image, fetch(null, murl));
		// The thumbnail's URL is the stored file's URL with fileNameMin in place of fileNameNew.
		// From a 100 by 1000 image it comes out 800 pixels high.
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(fetch(null, murl.replace(up.getString("fileNameNew"),
				up.getString("fileNameMin")))));
		assertEquals(800, thumb.getHeight());
		assertTrue(up.getJSONObject("oss").getString("url").endsWith("/img/" + local.getParentFile().getName() + "/"
				+ local.getName()));

		// HTML is refused. So is a .jsp, even when upload_fileTypes lists its type, and even when
		// it is sent as image/png. The file name is checked, not only the declared type.
		assertEquals("服务端暂不支持此格式文件上传", JSONObject.fromObject(upload(browser, "a.html", "text/html",
				"<p>".getBytes("UTF-8")).body).getString("msg"));
		assertEquals("服务端暂不支持此格式文件上传", JSONObject.fromObject(upload(browser, "a.jsp", "text/html",
				"<p>".getBytes("UTF-8"), "upload_fileTypes", "text/html").body).getString("msg"));
		assertEquals("服务端暂不支持此格式文件上传", JSONObject.fromObject(upload(browser, "b.jsp", "image/png", image).body).getString("msg"));
		// An XML upload is accepted, and the reply carries a JSON content type.
		Browser.Reply xml = upload(browser, "c.xml", "text/xml", "<a/>".getBytes("UTF-8"));
		assertEquals("T", JSONObject.fromObject(xml.body).getString("flag"));
		assertTrue(xml.contentType, xml.contentType.startsWith("application/json"));
		// A 3 MiB body is over the 2.0M limit named in the message.
		assertEquals("服务端暂不支持文件大小超过2.0M", JSONObject.fromObject(upload(browser, "b.txt", "text/plain",
				new byte[3 * 1024 * 1024]).body).getString("msg"));
	}

	@Test
	public void bankCodesAreRecordedAndQueriedBySbm() throws Exception {
		Browser browser = new Browser();
		// A bank call without sign-in is answered with a redirect.
		assertEquals(302, browser.post("/bank/BANK_CNP_T000003", "amount", "100").status);
		browser.login("admin", "admin123");
		JSONObject pay = JSONObject.fromObject(browser.post("/bank/BANK_CNP_T000003", "amount", "100").body);
		assertEquals("T", pay.getString("flag"));
		// The greedy .* strips everything up to the last 流水号 in the message, and what remains is
		// the transaction number.
		String trxNo = pay.getString("msg").replaceAll(".*流水号", "");
		// The bank code can also be sent as a doCode field on /bank/, in place of the path.
		assertEquals("T", JSONObject.fromObject(browser.post("/bank/", "doCode", "BANK_CNP_T000008", "amount", "30").body)
				.getString("flag"));
		// The query returns its rows as a JSON string in msg. Only the payment of 100 matches this
		// trxNo, so the payment of 30 is not among them.
		JSONObject query = JSONObject.fromObject(browser.post("/bank/BANK_CNP_Q000002", "trxNo", trxNo).body);
		JSONArray rows = JSONArray.fromObject(query.getString("msg"));
		assertEquals(1, rows.size());
		assertEquals("100", rows.getJSONObject(0).getString("amount"));
		assertEquals("BANK_CNP_T000003", rows.getJSONObject(0).getString("bankCode"));
		assertEquals("1", rows.getJSONObject(0).getString("userId"));
	}

	@Test
	public void anAuditProcessStartedShowsItsTaskNodeAndHistory() throws Exception {
		Browser browser = new Browser();
		browser.login("admin", "admin123");
		String token = browser.get("/sendPage/token?token=1").body;
		// The reply's entity is the new process instance id. The task, node and history lookups
		// below are keyed on it.
		JSONObject started = JSONObject.fromObject(browser.post("/trans/submit/auditSave", "doCode", "auditSave",
				"methodKey", "init", "pid", "p-1", "tableName", "trp_apply", "colName", "apply_id", "taskName", "意向登记审核",
				"auditType", "applyAudit", "formToken", token).body);
		assertEquals("T", started.getString("result"));
		String instance = started.getString("entity");
		JSONObject tasks = JSONObject.fromObject(browser.get("/flow/?doCode=flowList&formName=trp_apply").body);
		JSONObject task = null;
		// Keeps the last row whose instance matches. If none matches, task stays null and the next
		// line throws.
		for (Object row : tasks.getJSONArray("rows")) {
			if (instance.equals(((JSONObject) row).getString("processInstanceId"))) {
				task = (JSONObject) row;
			}
		}
		assertEquals("意向登记审核", task.getString("taskName"));
		assertEquals("p-1", task.getString("formId"));
		JSONObject node = JSONObject.fromObject(browser.get("/flow/?doCode=picNode&processInsId=" + instance).body);
		assertEquals("T", node.getString("flag"));
		assertEquals("200", node.getString("acx"));
		// An unknown instance id gives flag F.
		assertEquals("F", JSONObject.fromObject(browser.get("/flow/?doCode=picNode&processInsId=none").body).getString("flag"));
		JSONObject history = JSONObject.fromObject(browser.get("/flow/?doCode=flowHisList&auditId=" + instance).body);
		assertEquals("1", history.getString("total"));
		assertEquals("admin", history.getJSONArray("rows").getJSONObject(0).getString("assignee"));
		// Without deptId, actUsers answers with the missing-parameter message.
		assertEquals("缺少必要的方法参数！", JSONObject.fromObject(browser.get("/flow/?doCode=actUsers&roleId=r1").body)
				.getString("msg"));
		// fd2's father is fd1. fbob is in fd1 and fann in fd2, both hold role fr1, and fr1 belongs
		// to org fo1.
		String[][] rows = { { "i_uctDept", "uctDept.deptId", "fd2", "uctDept.fatherId", "fd1" },
				{ "i_uctRole", "uctRole.roleId", "fr1", "uctRole.orgId", "fo1" },
				{ "i_uctUser", "uctUser.userId", "fu1", "uctUser.userEname", "fbob", "uctUser.deptId", "fd1" },
				{ "i_uctUser", "uctUser.userId", "fu2", "uctUser.userEname", "fann", "uctUser.deptId", "fd2" },
				{ "i_uctUserRole", "uctUserRole.userId", "fu1", "uctUserRole.roleId", "fr1" },
				{ "i_uctUserRole", "uctUserRole.userId", "fu2", "uctUserRole.roleId", "fr1" } };
		for (String[] row : rows) {
			// The form gets one extra slot so modelTypes comes first and the row's first element
			// becomes its value, followed by the field pairs.
			String[] form = new String[row.length + 1];
			form[0] = "modelTypes";
			System.arraycopy(row, 0, form, 1, row.length);
			browser.post("/trans/submit/dymicSql", form);
		}
		// By default the users of fd1 and of its child fd2 are returned. With deptcross=0 only
		// fd1's user, fbob, remains.
		assertEquals("fbob,fann", JSONObject.fromObject(browser.get("/flow/?doCode=actUsers&roleId=fr1&deptId=fd1").body)
				.getString("data"));
		assertEquals("fbob", JSONObject.fromObject(browser.get("/flow/?doCode=actUsers&roleId=fr1&deptId=fd1&deptcross=0")
				.body).getString("data"));
		assertEquals("fr1", JSONObject.fromObject(browser.get("/flow/?doCode=actRoles&orgId=fo1").body).getJSONArray("rows")
				.getJSONObject(0).getString("roleId"));
	}
}
