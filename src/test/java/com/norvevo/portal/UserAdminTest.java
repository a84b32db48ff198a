/*
 * Tests user administration and the user-centre entries of the trans endpoints, signed in as
 * admin. admin returns a browser signed in with the default credentials, and other test classes
 * import it. pick finds one field of a list reply by matching another. Most steps create an
 * object, find its id through a list, read or grant with that id, then delete the object and check
 * the deletion. The captcha test edits files under target/portal/WEB-INF/classes/config and
 * restores them in finally blocks.
 */
package com.norvevo.portal;

import static com.norvevo.portal.InfoTest.json;
import static com.norvevo.portal.TransTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * User administration, and the user-centre entries of /trans/list, /trans/info and /trans/submit.
 */
public class UserAdminTest {

	static Browser admin() throws Exception {
		Browser admin = new Browser();
		admin.login("admin", "admin123");
		return admin;
	}

	/** The field of the row of a {total, rows} list whose field key equals value. */
	static String pick(JSONObject list, String key, String value, String field) {
		// Rows without the key read as empty through optString and never match. The first match
		// wins, and no match throws an AssertionError that prints the whole reply.
		for (Object row : list.getJSONArray("rows")) {
			if (value.equals(((JSONObject) row).optString(key))) {
				return ((JSONObject) row).getString(field);
			}
		}
		throw new AssertionError(value + " not in " + list);
	}

	@Test
	public void adminAddsAUserGrantsARoleWithItsActsAndDeletesTheUser() throws Exception {
		Browser admin = admin();
		assertEquals("T", json(admin.post("/res/uct/saveUser", "userEname", "staff1", "userPass", "s1", "userCname", "职员")).getString("flag"));
		// Saving a second user with the same English name is refused with a message naming it.
		assertEquals("用户名[staff1]已存在", json(admin.post("/res/uct/saveUser", "userEname", "staff1", "userPass", "s1")).getString("msg"));
		String userId = pick(json(admin.get("/trans/list/userList?doCode=userList&userEname=staff1")), "userEname", "staff1", "userId");
		assertEquals("T", json(admin.post("/trans/submit/roleSave", "doCode", "roleSave", "roleEname", "uct-staff", "roleCname", "职员")).getString("flag"));
		String roleId = pick(json(admin.get("/trans/list/roleList?doCode=roleList")), "roleEname", "uct-staff", "roleId");
		assertEquals("T", json(admin.post("/trans/submit/saveAct", "doCode", "saveAct", "actEname", "uct-staff-view", "actCname", "查看", "formToken", token(admin))).getString("flag"));
		String actId = null;
		for (Object act : JSONArray.fromObject(admin.get("/trans/list/treeAct?doCode=treeAct").body)) {
			actId = "uct-staff-view".equals(((JSONObject) act).getString("actEname")) ? ((JSONObject) act).getString("id") : actId;
		}
		// The act is granted to the role, and the role is given to the user. userRoleData then
		// marks the role checked, and userRightAll lists both the role and the act.
		assertEquals("T", json(admin.post("/res/uct/authorizeAct", "objType", "role", "objId", roleId, "actIds", actId)).getString("flag"));
		assertEquals("T", json(admin.post("/res/uct/roleToUser", "userId", userId, "roleIds", roleId)).getString("flag"));
		assertTrue(json(admin.post("/res/uct/userRoleData", "userId", userId)).getJSONArray("rows").toString().contains("\"checked\":true"));
		JSONObject all = json(admin.post("/res/uct/userRightAll", "userId", userId));
		assertEquals("uct-staff", all.getJSONArray("roles").getJSONObject(0).getString("roleEname"));
		assertEquals("uct-staff-view", all.getJSONArray("acts").getJSONObject(0).getString("actEname"));
		assertEquals("T", JSONObject.fromObject(new Browser().login("staff1", "s1")).getString("flag"));

		// After delUser, a sign-in with the same credentials is refused with a closed-account
		// message.
		assertEquals("T", json(admin.post("/res/uct/delUser", "userId", userId)).getString("flag"));
		assertEquals("您的账户已关闭登录操作，请联系管理人员！", JSONObject.fromObject(new Browser().login("staff1", "s1")).getString("msg"));
	}

	@Test
	public void captchaSwitchConfigCopyAndTheHsSessions() throws Exception {
		Browser hs = new Browser();
		assertEquals("T", json(hs.post("/res/hs/login", "username", "admin", "password", "admin123", "rand", hs.captcha())).getString("flag"));
		// These hs reset calls run on the session opened by the hs login above.
		assertEquals("T", json(hs.post("/res/hs/resetLoginSession", "skin", "blue")).getString("flag"));
		assertEquals("T", json(hs.post("/res/hs/resetUnitSession")).getString("flag"));
		assertEquals("T", json(hs.post("/res/hs/resetLoginMemberSession")).getString("flag"));

		File copy = new File("target/portal/WEB-INF/classes/config/pages-copy.properties");
		try {
			// The reply's msg is the new file name. A second copy to the same name answers F, and
			// the finally block deletes the copy so later runs can copy again.
			assertEquals("pages-copy.properties", json(hs.get("/res/uct/configCopy?fileName=pages.properties&newFileName=pages-copy.properties")).getString("msg"));
			assertTrue(copy.isFile());
			assertEquals("F", json(hs.get("/res/uct/configCopy?fileName=pages.properties&newFileName=pages-copy.properties")).getString("flag"));
		} finally {
			copy.delete();
		}

		File config = new File("target/portal/WEB-INF/classes/config/config.properties");
		// The original bytes are kept so the finally block can restore the file whatever the
		// assertions do.
		byte[] original = Files.readAllBytes(config.toPath());
		try {
			// State F switches the captcha check off, so a login with a wrong rand succeeds.
			// Setting T through the hs endpoint makes the same login fail, so both endpoints
			// change the same setting.
			assertEquals("T", json(hs.post("/res/uct/modifyPropRandCode", "state", "F")).getString("flag"));
			Browser browser = new Browser();
			browser.captcha();
			assertEquals("T", json(browser.post("/res/uct/login", "username", "admin", "password", "admin123", "rand", "x")).getString("flag"));
			assertEquals("T", json(hs.post("/res/hs/modifyPropRandCode", "state", "T")).getString("flag"));
			assertEquals("验证码错误", json(browser.post("/res/uct/login", "username", "admin", "password", "admin123", "rand", "x")).getString("msg"));
		} finally {
			Files.write(config.toPath(), original);
			// Moving the modification time six seconds ahead makes the restored file newer than
			// any timestamp the edits left.
			config.setLastModified(System.currentTimeMillis() + 6000);
		}
		assertEquals("T", json(hs.post("/res/hs/logout")).getString("flag"));
	}

	@Test
	public void transListsInfosAndSavesOfOrgsDeptsRolesAndActs() throws Exception {
		Browser admin = admin();
		// orgSave returns the new org id in msg.
		String orgId = json(admin.post("/trans/submit/orgSave", "doCode", "orgSave", "orgEname", "uct-hq", "orgCname", "总部", "formToken", token(admin))).getString("msg");
		assertEquals("uct-hq", pick(json(admin.get("/trans/list/orgList?doCode=orgList&page=1&rows=10")), "orgId", orgId, "orgEname"));
		assertEquals("总部", json(admin.get("/trans/info/orgInfo?doCode=orgInfo&orgId=" + orgId)).getString("orgCname"));
		assertTrue(admin.get("/trans/list/orgActData?doCode=orgActData").body.contains("\"id\":\"" + orgId + "\""));
		assertEquals("T", json(admin.post("/trans/submit/deptSave", "doCode", "deptSave", "method", "save", "deptEname", "uct-it", "deptCname", "信息部", "orgId", orgId)).getString("flag"));
		String deptId = pick(json(admin.get("/trans/list/deptList?doCode=deptList&orgId=" + orgId)), "deptEname", "uct-it", "deptId");
		assertEquals("信息部", json(admin.get("/trans/info/deptInfo?doCode=deptInfo&deptId=" + deptId)).getString("deptCname"));
		// Deleting the department leaves the org's department list empty.
		assertEquals("T", json(admin.post("/trans/submit/deptDel", "doCode", "deptDel", "method", "delete", "deptId", deptId)).getString("flag"));
		assertEquals(0, json(admin.get("/trans/list/deptList?doCode=deptList&orgId=" + orgId)).getInt("total"));

		admin.post("/trans/submit/roleSave", "doCode", "roleSave", "roleEname", "uct-auditor", "roleCname", "审核员", "orgId", orgId);
		String roleId = pick(json(admin.get("/trans/list/roleList?doCode=roleList&orgId=" + orgId)), "roleEname", "uct-auditor", "roleId");
		assertEquals("审核员", json(admin.get("/trans/info/roleInfo?roleId=" + roleId)).getString("roleCname"));
		// The first delete answers with a success message, and a repeat answers F. The org deletes
		// at the end behave the same.
		assertEquals("删除操作成功", json(admin.post("/trans/submit/roleDel", "doCode", "roleDel", "roleId", roleId)).getString("msg"));
		assertEquals("F", json(admin.post("/trans/submit/roleDel", "doCode", "roleDel", "roleId", roleId)).getString("flag"));
		admin.post("/trans/submit/saveAct", "doCode", "saveAct", "actEname", "uct-org-view", "actCname", "机构", "formToken", token(admin));
		String actId = pick(json(admin.get("/trans/list/actList?doCode=actList")), "actEname", "uct-org-view", "actId");
		assertEquals("机构", json(admin.get("/trans/info/actInfo?actId=" + actId)).getString("actCname"));
		assertEquals("T", json(admin.post("/trans/submit/delAct", "doCode", "delAct", "actId", actId)).getString("flag"));
		assertEquals("T", json(admin.post("/trans/submit/orgDel", "doCode", "orgDel", "orgId", orgId)).getString("flag"));
		assertEquals("F", json(admin.post("/trans/submit/orgDel", "doCode", "orgDel", "orgId", orgId)).getString("flag"));
	}

	@Test
	public void transListsInfosAndSavesOfMembersDictsAuditsAndLogs() throws Exception {
		Browser admin = admin();
		assertEquals("T", json(admin.post("/trans/submit/memberSave", "doCode", "memberSave", "memberCname", "乙公司", "formToken", token(admin))).getString("flag"));
		String memberId = pick(json(admin.get("/trans/list/memberList?doCode=memberList")), "memberCname", "乙公司", "memberId");
		// The admin's portal_token value is passed as tokenId. A client with no cookie and an
		// iPhone User-Agent fetches a form token and saves with it.
		String tokenId = admin.cookie("portal_token");
		Browser phone = new Browser().header("User-Agent", "iPhone");
		String formToken = phone.get("/sendPage/token?token=1&tokenId=" + tokenId).body;
		assertEquals("T", json(phone.post("/trans/submit/memberSave", "doCode", "memberSave", "memberCname", "丙公司", "formToken", formToken,
				"tokenId", tokenId)).getString("flag"));
		assertEquals("乙公司", json(admin.get("/trans/info/memberInfo?doCode=memberInfo&memberId=" + memberId)).getString("memberCname"));

		assertEquals("T", json(admin.post("/trans/submit/dictCateSave", "doCode", "dictCateSave", "cateEname", "uctsize", "cateCname", "尺寸", "formToken", token(admin))).getString("flag"));
		// Saving an item also writes a dictionary script named after the category under
		// js/dictData, and the item text is looked for in that script.
		assertEquals("T", json(admin.post("/trans/submit/dictItemSave", "doCode", "dictItemSave", "cateEname", "uctsize", "itemValue", "L", "itemText", "大")).getString("flag"));
		assertEquals("大", pick(json(admin.get("/trans/list/dictItemList?doCode=dictItemList&cateEname=uctsize")), "itemValue", "L", "itemText"));
		assertTrue(new String(Files.readAllBytes(new File("target/portal/js/dictData/dict-data-uctsize.js").toPath()), "UTF-8").contains("\"text\":\"大\""));
		String cateId = pick(json(admin.get("/trans/list/dictCateList?doCode=dictCateList")), "cateEname", "uctsize", "cateId");
		assertEquals("尺寸", json(admin.get("/trans/info/dictCateInfo?doCode=dictCateInfo&cateId=" + cateId)).getString("cateCname"));

		// auditSave answers result T and the new audit id in entity. auditList then shows admin as
		// checkUser for that pid.
		JSONObject audit = json(admin.post("/trans/submit/auditSave", "doCode", "auditSave", "pid", "p-1", "auditStatus", "2", "formToken", token(admin)));
		assertEquals("T", audit.getString("result"));
		assertEquals("admin", pick(json(admin.get("/trans/list/auditList?doCode=auditList&pid=p-1")), "pid", "p-1", "checkUser"));
		assertEquals("2", json(admin.get("/trans/info/auditInfo?doCode=auditInfo&auditId=" + audit.getString("entity"))).getString("auditStatus"));

		// logExecute returns the new log id in msg. The list request is posted, while the detail
		// is fetched with GET.
		String logId = json(admin.post("/trans/submit/logExecute", "doCode", "logExecute", "logClassName", "report", "logOperationType", "export")).getString("msg");
		assertEquals("export", pick(json(admin.post("/trans/list/logOperationList", "doCode", "logOperationList", "logClassName", "report")), "id", logId, "logOperationType"));
		assertEquals("report", json(admin.get("/trans/info/viewLogDetail?doCode=viewLogDetail&id=" + logId)).getJSONObject("item").getString("logClassName"));
		// a page size the log service can't read: no entity, an empty list
		assertEquals(0, json(admin.get("/trans/info/logExecute?doCode=logExecute&exeType=modelDetailList&rows=a&page=1")).getInt("total"));
	}
}
