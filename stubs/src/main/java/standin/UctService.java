package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.model.Page;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the user centre's service (uctService) and the config copy of the rpc server:
 * users, organisations, departments, roles, acts (rights) and subsystems on the store's tables
 * uctUser, uctOrg, uctDept, uctRole, uctAct and uctSys, the grants uctUserRole, uctUserAct,
 * uctRoleAct and uctActIus, and a user's data scope (the fields dataOrgIds, dataDeptIds of the user).
 * The operator's own fields that callers add (userId of the signed-in user, nowUserEname …) are not
 * stored with an organisation, department, role or subsystem.
 */
public class UctService implements Backend.Service {
	private static final String[] OPERATOR = { "userId", "nowUserEname", "userEname", "sysFlag", "sysEname",
			"infoType", "propertyName", "propertyValue", "orgAll", "reqIp" };

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		String method = str(p.get("method"));
		if ("userAction".equals(methodKey) && "save".equals(method)) {
			return saveUser(p);
		} else if ("userAction".equals(methodKey) && "delete".equals(method)) {
			return delUser(p);
		} else if ("userActsAction".equals(methodKey)) {
			return userActs(method, p);
		} else if ("roleAction".equals(methodKey)) {
			return role(method, p);
		} else if ("actAction".equals(methodKey)) {
			return act(method, p);
		} else if ("orgSave".equals(methodKey)) {
			return save("uctOrg", "orgEname", own(p));
		} else if ("orgEntity".equals(methodKey)) {
			return one("uctOrg", str(p.get("propertyName")), p.get("propertyValue"));
		} else if ("orgList".equals(methodKey)) {
			return new ResultEntity("true", "查询成功", Backend.paged(beans(Org.class, scopedOrgs(p)), p));
		} else if ("orgDel".equals(methodKey)) {
			return delete("uctOrg", "orgId", p.get("orgId"));
		} else if ("orgAction".equals(methodKey) && "orgActData".equals(method)) {
			return new ResultEntity("true", "查询成功", orgTree(p));
		} else if ("deptAction".equals(methodKey) && "save".equals(method)) {
			return save("uctDept", "deptEname", withRoot(own(p), "deptId"));
		} else if ("deptAction".equals(methodKey) && "delete".equals(method)) {
			return delete("uctDept", "deptId", p.get("deptId"));
		} else if ("deptList".equals(methodKey)) {
			return new ResultEntity("true", "查询成功", Backend.paged(beans(Dept.class, depts(p)), p));
		} else if ("deptEntity".equals(methodKey)) {
			return one("uctDept", StrUtil.doNull(str(p.get("propertyName")), "deptId"),
					p.get("propertyName") == null ? p.get("deptId") : p.get("propertyValue"));
		} else if ("actList".equals(methodKey)) {
			List<Map<String, Object>> acts = Store.get().select("uctAct", p.get("fatherId") == null ? null : Store.eq("fatherId", p.get("fatherId")));
			return new ResultEntity("true", "查询成功", Backend.paged(rows(acts), p));
		} else if ("roleList".equals(methodKey)) {
			return new ResultEntity("true", "查询成功", Backend.paged(rows(roles(p.get("sysUser"), p.get("userOrgId"), p.get("orgId"))), p));
		} else if ("sysEntity".equals(methodKey)) {
			return sys(method, p);
		} else if ("loginUserInfoSso".equals(methodKey)) {
			return new ResultEntity("true", "查询成功", Sso.byEname(str(p.get("userEname"))));
		} else if ("configAction".equals(methodKey)) {
			return configCopy(str(p.get("fileName")), str(p.get("newFileName")));
		}
		return new ResultEntity("false", "uctService不支持的方法[" + methodKey + (method == null ? "" : "." + method) + "]", null);
	}

	static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/** The column values among the parameters, less the named ones. */
	static Map<String, Object> values(Map<String, ?> p, String... drop) {
		Map<String, Object> values = Backend.columns(p);
		for (String key : drop) {
			values.remove(key);
		}
		return values;
	}

	/** The values of an organisation, department, role or subsystem: less the operator's fields. */
	private static Map<String, Object> own(Map<String, ?> p) {
		Map<String, Object> values = values(p, OPERATOR);
		values.remove("createUser");
		return values;
	}

	/** A new row (without its key) is a root: fatherId "0" unless given. */
	private static Map<String, Object> withRoot(Map<String, Object> values, String key) {
		if (values.get(key) == null && StrUtil.isNull(str(values.get("fatherId")))) {
			values.put("fatherId", "0");
		}
		return values;
	}

	/** Inserts the row, or updates it when its key names a stored row; a new row's unique field must be free. */
	static ResultEntity save(String table, String unique, Map<String, Object> values) {
		String key = Store.keyOf(table);
		Object id = values.get(key);
		Map<String, Object> same = values.get(unique) == null ? null : Store.get().find(table, unique, values.get(unique));
		if (same != null && !String.valueOf(same.get(key)).equals(String.valueOf(id))) {
			return new ResultEntity("false", "[" + values.get(unique) + "]已存在", null);
		}
		if (id != null && Store.get().update(table, Store.eq(key, id), values) > 0) {
			return new ResultEntity("true", "保存成功", String.valueOf(id));
		}
		if (StrUtil.isNull(str(values.get(unique)))) {
			return new ResultEntity("false", "缺少参数[" + unique + "]", null);
		}
		return new ResultEntity("true", "保存成功", Store.get().insert(table, values));
	}

	private static ResultEntity delete(String table, String key, Object id) {
		int count = Store.get().delete(table, Store.eq(key, id));
		if (count == 0) {
			return new ResultEntity("false", "记录不存在", null);
		}
		for (String link : Arrays.asList("uctUserRole", "uctUserAct", "uctRoleAct", "uctActIus")) {
			Store.get().delete(link, Store.eq(key, id));
		}
		return new ResultEntity("true", "删除成功", "true");
	}

	private static ResultEntity one(String table, String field, Object value) {
		Map<String, Object> row = StrUtil.isNull(field) ? null : Store.get().find(table, field, value);
		if (row == null) {
			return new ResultEntity("false", "记录不存在", null);
		}
		row.remove("userPass");
		return new ResultEntity("true", "查询成功", data(row));
	}

	static DataMap data(Map<String, Object> row) {
		DataMap data = new DataMap();
		data.putAll(row);
		return data;
	}

	static List<DataMap> rows(List<Map<String, Object>> rows) {
		List<DataMap> list = new ArrayList<DataMap>();
		for (Map<String, Object> row : rows) {
			row.remove("userPass");
			list.add(data(row));
		}
		return list;
	}

	private static <T> List<T> beans(Class<T> type, List<Map<String, Object>> rows) {
		List<T> list = new ArrayList<T>();
		for (Map<String, Object> row : rows) {
			list.add(Beans.fill(type, row));
		}
		return list;
	}

	private static List<String> ids(Object csv) {
		List<String> ids = new ArrayList<String>();
		if (StrUtil.isNotNull(str(csv))) {
			for (String id : str(csv).split(",")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	private static Store.Where in(final String field, final List<String> values) {
		return new Store.Where() {
			public boolean test(Map<String, Object> row) {
				return values.contains(String.valueOf(row.get(field)));
			}
		};
	}

	/** A node of a tree the pages draw: {id, pId, name, checked}. */
	private static Map<String, Object> node(Object id, Object pId, Object name, boolean checked) {
		Map<String, Object> node = new LinkedHashMap<String, Object>();
		node.put("id", id);
		node.put("pId", StrUtil.doNull(str(pId), "0"));
		node.put("name", name);
		node.put("checked", checked);
		return node;
	}

	private static Map<String, Object> user(Object userId) {
		Map<String, Object> user = Store.get().find("uctUser", "userId", userId);
		if (user == null) {
			throw new IllegalArgumentException("用户[" + userId + "]不存在");
		}
		return user;
	}

	/** Adds a user (userEname, userPass …) or changes the user named by userId. */
	private static ResultEntity saveUser(Map<String, ?> p) {
		Map<String, Object> values = values(p, "createUser");
		Object userId = values.get("userId");
		if (userId != null && Store.get().find("uctUser", "userId", userId) != null) {
			Map<String, Object> same = values.get("userEname") == null ? null
					: Store.get().find("uctUser", "userEname", values.get("userEname"));
			if (same != null && !String.valueOf(same.get("userId")).equals(String.valueOf(userId))) {
				return new ResultEntity("false", "用户名[" + values.get("userEname") + "]已存在", null);
			}
			Store.get().update("uctUser", Store.eq("userId", userId), values);
			return new ResultEntity("true", "保存成功", "true");
		}
		values.put("createUser", p.get("createUser"));
		ResultEntity added = Sso.register(values);
		return "true".equals(added.getResult()) ? new ResultEntity("true", "保存成功", "true") : added;
	}

	/** Marks the users of userId (a comma list) deleted and ends their sign-ins. */
	private static ResultEntity delUser(Map<String, ?> p) {
		List<String> userIds = ids(p.get("userId"));
		Map<String, Object> deleted = new LinkedHashMap<String, Object>();
		deleted.put("delStatus", "1");
		if (userIds.isEmpty() || Store.get().update("uctUser", in("userId", userIds), deleted) == 0) {
			return new ResultEntity("false", "用户不存在", null);
		}
		Store.get().delete("token", in("userId", userIds));
		return new ResultEntity("true", "删除成功", "T");
	}

	/** Replaces the links of table whose owner field equals owner by one link to each of targets. */
	private static void relink(String table, String ownerField, Object owner, String targetField, List<String> targets) {
		Store.get().delete(table, Store.eq(ownerField, owner));
		for (String target : targets) {
			Map<String, Object> link = new LinkedHashMap<String, Object>();
			link.put(ownerField, owner);
			link.put(targetField, target);
			Store.get().insert(table, link);
		}
	}

	private static List<String> linked(String table, String ownerField, Object owner, String targetField) {
		List<String> targets = new ArrayList<String>();
		for (Map<String, Object> link : Store.get().select(table, Store.eq(ownerField, owner))) {
			targets.add(String.valueOf(link.get(targetField)));
		}
		return targets;
	}

	/** The roles an operator sees: every role for a system user (sysFlag 1), else those of the org. */
	private static List<Map<String, Object>> roles(Object sysFlag, Object userOrgId, Object orgId) {
		List<Map<String, Object>> roles = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> role : Store.get().select("uctRole", null)) {
			boolean seen = "1".equals(str(sysFlag)) || String.valueOf(role.get("orgId")).equals(str(userOrgId));
			if (seen && (StrUtil.isNull(str(orgId)) || String.valueOf(role.get("orgId")).equals(str(orgId)))) {
				roles.add(role);
			}
		}
		return roles;
	}

	/** The acts an operator (createUser) may hand on: every act for a system user, else its own. */
	private static List<Map<String, Object>> grantable(Map<String, ?> p, Object sysFlag) {
		List<Map<String, Object>> acts = Store.get().select("uctAct", null);
		Map<String, Object> operator = Store.get().find("uctUser", "userEname", p.get("createUser"));
		if ("1".equals(str(sysFlag)) || operator == null) {
			return acts;
		}
		List<String> own = new ArrayList<String>();
		for (Act act : Sso.acts(String.valueOf(operator.get("userId")))) {
			own.add(act.getActId());
		}
		return Store.get().select("uctAct", in("actId", own));
	}

	/** The act tree, each act checked when granted to the role (roleId) or the user (userId). */
	private static List<Map<String, Object>> actTree(List<Map<String, Object>> acts, Map<String, ?> p) {
		List<String> granted = p.get("roleId") != null ? linked("uctRoleAct", "roleId", p.get("roleId"), "actId")
				: linked("uctUserAct", "userId", p.get("userId"), "actId");
		List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> act : acts) {
			Map<String, Object> node = node(act.get("actId"), act.get("fatherId"), act.get("actCname"),
					granted.contains(String.valueOf(act.get("actId"))));
			node.put("actEname", act.get("actEname"));
			tree.add(node);
		}
		return tree;
	}

	private static Map<String, Object> totalRows(Object rows, int total) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("total", total);
		map.put("rows", rows);
		return map;
	}

	private static ResultEntity userActs(String method, Map<String, ?> p) {
		Object userId = p.get("userId");
		if ("userRoleData".equals(method)) {
			List<String> granted = linked("uctUserRole", "userId", userId, "roleId");
			List<DataMap> roles = rows(roles(p.get("sysFlag"), p.get("userOrgId"), null));
			for (DataMap role : roles) {
				role.put("checked", granted.contains(String.valueOf(role.get("roleId"))));
			}
			Object paged = Backend.paged(roles, p);
			return new ResultEntity("true", "查询成功", totalRows(paged instanceof Page ? ((Page<?>) paged).getPageObjects() : roles, roles.size()));
		} else if ("roleToUser".equals(method)) {
			user(userId);
			relink("uctUserRole", "userId", userId, "roleId", ids(p.get("roleIds")));
			return new ResultEntity("true", "操作成功", "true");
		} else if ("userRightRoleData".equals(method)) {
			List<DataMap> roles = rows(Store.get().select("uctRole", in("roleId", linked("uctUserRole", "userId", userId, "roleId"))));
			return new ResultEntity("true", "查询成功", totalRows(roles, roles.size()));
		} else if ("userRightOrgData".equals(method)) {
			List<String> checked = ids(user(userId).get("dataOrgIds"));
			List<String> scope = ids(p.get("nowOrgIds"));
			scope.add(str(p.get("userOrgId")));
			List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> org : Store.get().select("uctOrg", "1".equals(str(p.get("sysFlag"))) ? null : in("orgId", scope))) {
				tree.add(node(org.get("orgId"), org.get("fatherId"), org.get("orgCname"), checked.contains(String.valueOf(org.get("orgId")))));
			}
			return new ResultEntity("true", "查询成功", tree);
		} else if ("userRightDeptData".equals(method)) {
			List<String> checked = ids(user(userId).get("dataDeptIds"));
			List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> dept : Store.get().select("uctDept", "1".equals(str(p.get("sysFlag"))) ? null : in("deptId", ids(p.get("nowDeptIds"))))) {
				if (StrUtil.isNull(str(p.get("orgId"))) || String.valueOf(dept.get("orgId")).equals(str(p.get("orgId")))) {
					tree.add(node(dept.get("deptId"), dept.get("fatherId"), dept.get("deptCname"), checked.contains(String.valueOf(dept.get("deptId")))));
				}
			}
			return new ResultEntity("true", "查询成功", tree);
		} else if ("userDataGive".equals(method)) {
			user(userId);
			Map<String, Object> scope = new LinkedHashMap<String, Object>();
			scope.put("dataOrgIds", StrUtil.doNull(str(p.get("dataOrgIds")), ""));
			scope.put("dataDeptIds", StrUtil.doNull(str(p.get("dataDeptIds")), ""));
			Store.get().update("uctUser", Store.eq("userId", userId), scope);
			return new ResultEntity("true", "操作成功", "true");
		} else if ("authorizeAct".equals(method)) {
			return authorizeAct(p);
		} else if ("userRightAct".equals(method)) {
			String parent = StrUtil.doNull(str(p.get("parentActId")), "0");
			List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> act : grantable(p, p.get("sysFlag"))) {
				if (parent.equals(StrUtil.doNull(str(act.get("fatherId")), "0"))) {
					acts.add(act);
				}
			}
			return new ResultEntity("true", "查询成功", actTree(acts, p));
		} else if ("userRightAll".equals(method)) {
			Map<String, Object> user = user(userId);
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			all.put("userId", userId);
			all.put("roles", rows(Store.get().select("uctRole", in("roleId", linked("uctUserRole", "userId", userId, "roleId")))));
			List<String> actIds = new ArrayList<String>();
			for (Act act : Sso.acts(String.valueOf(userId))) {
				actIds.add(act.getActId());
			}
			all.put("acts", rows(Store.get().select("uctAct", in("actId", actIds))));
			all.put("dataOrgIds", StrUtil.doNull(str(user.get("dataOrgIds")), ""));
			all.put("dataDeptIds", StrUtil.doNull(str(user.get("dataDeptIds")), ""));
			return new ResultEntity("true", "查询成功", all);
		}
		return new ResultEntity("false", "userActsAction不支持的方法[" + method + "]", null);
	}

	/**
	 * Grants the acts of actIds: to the forms of an iusId (ifIus true, table uctActIus), else to the
	 * role or the user objId (objType role or user).
	 */
	private static ResultEntity authorizeAct(Map<String, ?> p) {
		List<String> actIds = ids(p.get("actIds"));
		if ("true".equalsIgnoreCase(str(p.get("ifIus")))) {
			String iusId = StrUtil.doNull(str(p.get("uctActIus.iusId")), str(p.get("uctActIus.w_iusId")));
			if (StrUtil.isNull(iusId)) {
				return new ResultEntity("false", "缺少参数[uctActIus.iusId]", null);
			}
			Store.get().delete("uctActIus", Store.eq("iusId", iusId));
			for (Map<String, Object> act : Store.get().select("uctAct", in("actId", actIds))) {
				Map<String, Object> link = new LinkedHashMap<String, Object>();
				link.put("iusId", iusId);
				link.put("actId", act.get("actId"));
				link.put("actEname", act.get("actEname"));
				Store.get().insert("uctActIus", link);
			}
		} else if ("role".equals(str(p.get("objType")))) {
			if (Store.get().find("uctRole", "roleId", p.get("objId")) == null) {
				return new ResultEntity("false", "角色[" + p.get("objId") + "]不存在", null);
			}
			relink("uctRoleAct", "roleId", p.get("objId"), "actId", actIds);
		} else {
			user(p.get("objId"));
			relink("uctUserAct", "userId", p.get("objId"), "actId", actIds);
		}
		return new ResultEntity("true", "授权成功", "true");
	}

	private static ResultEntity role(String method, Map<String, ?> p) {
		if ("save".equals(method)) {
			return save("uctRole", "roleEname", own(p));
		} else if ("delete".equals(method)) {
			ResultEntity deleted = delete("uctRole", "roleId", p.get("roleId"));
			return "true".equals(deleted.getResult()) ? new ResultEntity("true", "删除成功", "T") : deleted;
		} else if ("roleInfo".equals(method)) {
			return one("uctRole", "roleId", p.get("roleId"));
		} else if ("roleActData".equals(method)) {
			return new ResultEntity("true", "查询成功", actTree(grantable(p, p.get("nowSysUser")), p));
		}
		return new ResultEntity("false", "roleAction不支持的方法[" + method + "]", null);
	}

	private static ResultEntity act(String method, Map<String, ?> p) {
		if ("save".equals(method)) {
			ResultEntity saved = save("uctAct", "actEname", withRoot(values(p, "reqIp"), "actId"));
			return "true".equals(saved.getResult()) ? new ResultEntity("true", "保存成功", "true") : saved;
		} else if ("delete".equals(method)) {
			List<String> gone = new ArrayList<String>(ids(p.get("actId")));
			for (int i = 0; i < gone.size(); i++) {
				for (Map<String, Object> child : Store.get().select("uctAct", Store.eq("fatherId", gone.get(i)))) {
					gone.add(String.valueOf(child.get("actId")));
				}
			}
			if (Store.get().delete("uctAct", in("actId", gone)) == 0) {
				return new ResultEntity("false", "记录不存在", null);
			}
			for (String link : Arrays.asList("uctUserAct", "uctRoleAct", "uctActIus")) {
				Store.get().delete(link, in("actId", gone));
			}
			return new ResultEntity("true", "删除成功", "true");
		} else if ("tree".equals(method)) {
			List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> act : Store.get().select("uctAct", null)) {
				Map<String, Object> node = node(act.get("actId"), act.get("fatherId"), act.get("actCname"), false);
				node.put("actEname", act.get("actEname"));
				tree.add(node);
			}
			return new ResultEntity("true", "查询成功", tree);
		} else if ("byId".equals(method)) {
			return one("uctAct", "actId", p.get("actId"));
		}
		return new ResultEntity("false", "actAction不支持的方法[" + method + "]", null);
	}

	/** The organisations of the operator (userId): all for a system user or with orgAll, else its own and its data scope. */
	private static List<Map<String, Object>> scopedOrgs(Map<String, ?> p) {
		Map<String, Object> operator = Store.get().find("uctUser", "userId", p.get("userId"));
		Store.Where where = null;
		if (operator != null && !"1".equals(str(operator.get("sysFlag"))) && StrUtil.isNull(str(p.get("orgAll")))) {
			List<String> scope = ids(operator.get("dataOrgIds"));
			scope.add(str(operator.get("orgId")));
			where = in("orgId", scope);
		}
		List<Map<String, Object>> orgs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> org : Store.get().select("uctOrg", where)) {
			if (Store.eqAll(Backend.where("uctOrg", values(p, "userId", "createTime"))).test(org)) {
				orgs.add(org);
			}
		}
		return orgs;
	}

	/** The organisation tree: every organisation for a system user (nowSysUser 1), else nowOrgId and those under it. */
	private static List<Map<String, Object>> orgTree(Map<String, ?> p) {
		List<Map<String, Object>> orgs = Store.get().select("uctOrg", null);
		List<String> scope = new ArrayList<String>();
		scope.add(String.valueOf(p.get("nowOrgId")));
		for (int i = 0; i < scope.size(); i++) {
			for (Map<String, Object> org : orgs) {
				if (scope.get(i).equals(String.valueOf(org.get("fatherId"))) && !scope.contains(str(org.get("orgId")))) {
					scope.add(str(org.get("orgId")));
				}
			}
		}
		List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> org : orgs) {
			if ("1".equals(str(p.get("nowSysUser"))) || scope.contains(str(org.get("orgId")))) {
				Map<String, Object> node = node(org.get("orgId"), org.get("fatherId"), org.get("orgCname"), false);
				node.put("orgEname", org.get("orgEname"));
				tree.add(node);
			}
		}
		return tree;
	}

	/** The departments of orgId (when given) under fatherId. */
	private static List<Map<String, Object>> depts(Map<String, ?> p) {
		List<Map<String, Object>> depts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> dept : Store.get().select("uctDept", null)) {
			boolean org = StrUtil.isNull(str(p.get("orgId"))) || str(p.get("orgId")).equals(str(dept.get("orgId")));
			if (org && StrUtil.doNull(str(p.get("fatherId")), "0").equals(StrUtil.doNull(str(dept.get("fatherId")), "0"))) {
				depts.add(dept);
			}
		}
		return depts;
	}

	private static ResultEntity sys(String method, Map<String, ?> p) {
		if ("sysSave".equals(method)) {
			Map<String, Object> values = own(p);
			values.put("sysEname", p.get("sysEname"));
			return save("uctSys", "sysEname", values);
		} else if ("sysData".equals(method)) {
			return new ResultEntity("true", "查询成功", Backend.paged(rows(Store.get().select("uctSys", null)), p));
		}
		return one("uctSys", str(p.get("propertyName")), p.get("propertyValue"));
	}

	/** Copies the settings file fileName of the config folder to newFileName; the entity is the new name. */
	private static ResultEntity configCopy(String fileName, String newFileName) {
		File dir = new File(ConfigUtil.getClassLoaderPath() + "config");
		for (String name : Arrays.asList(fileName, newFileName)) {
			if (StrUtil.isNull(name) || name.contains("/") || name.contains("\\") || name.contains("..")) {
				return new ResultEntity("false", "文件名[" + name + "]无效", null);
			}
		}
		File from = new File(dir, fileName);
		File to = new File(dir, newFileName);
		if (!from.isFile()) {
			return new ResultEntity("false", "配置文件[" + fileName + "]不存在", null);
		}
		if (to.exists()) {
			return new ResultEntity("false", "配置文件[" + newFileName + "]已存在", null);
		}
		try {
			Files.copy(from.toPath(), to.toPath());
		} catch (java.io.IOException e) {
			return new ResultEntity("false", "复制失败：" + e.getMessage(), null);
		}
		return new ResultEntity("true", "复制成功", newFileName);
	}
}
