package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Backend;
import standin.Beans;
import standin.Sso;
import standin.Store;

/**
 * Stand-in for the user centre's core client: users, roles and grants on the backend stand-in's
 * store (tables uctUser, uctRole, uctUserRole).
 */
public class UctCoreClient {

	/** The user centre's settings (noright_url, flow_server …), from config.properties. */
	@SuppressWarnings("rawtypes")
	public static Map getConf_Map() {
		return ConfigUtil.getInstance().getLocalByKey("config.properties");
	}

	public static LoginUser getLoginUserFromUserCenterSso(String userEname, String tokenId) {
		return Sso.byToken(tokenId);
	}

	/** The User whose field prop ("userEname", "userId") has the value; the entity is null when none. */
	public static ResultEntity getUserByProperty(String prop, String value) {
		Map<String, Object> row = value == null ? null : Store.get().find("uctUser", prop, value);
		return new ResultEntity("true", row == null ? "用户不存在" : "查询成功", row == null ? null : Beans.fill(User.class, row));
	}

	/** Changes the fields given of the user named by userId or userEname. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ResultEntity editUserInfo(Map params) {
		Map<String, Object> values = Backend.columns(params);
		String key = values.containsKey("userId") ? "userId" : "userEname";
		Object id = values.remove(key);
		if (id == null || Store.get().update("uctUser", Store.eq(key, id), values) == 0) {
			return new ResultEntity("false", "用户不存在", null);
		}
		return new ResultEntity("true", "修改成功", "true");
	}

	/** Adds a user; the entity is its userId. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ResultEntity saveUserInfo(Map params) {
		return Sso.register(Backend.columns(params));
	}

	/** Grants the role roleEname to the user userId. */
	@SuppressWarnings("rawtypes")
	public static ResultEntity grantActToUser(Map params) {
		Map<String, Object> role = Store.get().find("uctRole", "roleEname", params.get("roleEname"));
		if (role == null) {
			return new ResultEntity("false", "角色[" + params.get("roleEname") + "]不存在", null);
		}
		Map<String, Object> link = new LinkedHashMap<String, Object>();
		link.put("userId", params.get("userId"));
		link.put("roleId", role.get("roleId"));
		return new ResultEntity("true", "授权成功", Store.get().insert("uctUserRole", link));
	}

	/** The roles whose fields equal the parameters that are role columns, or the roles of userEname. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ResultEntity searchRoleByReflect(Map params) {
		List<Role> roles = new ArrayList<Role>();
		Map<String, Object> user = params.get("userEname") == null ? null
				: Store.get().find("uctUser", "userEname", params.get("userEname"));
		if (user != null) {
			roles = Sso.roles(String.valueOf(user.get("userId")));
		} else {
			for (Map<String, Object> row : Backend.filter("uctRole", (Map<String, ?>) params)) {
				roles.add(Beans.fill(Role.class, row));
			}
		}
		return new ResultEntity("true", "查询成功", roles);
	}

	/** The users whose fields equal the parameters that are user columns; paged when asked. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ResultEntity searchUserByReflect(Map params) {
		List<Map<String, Object>> rows = Backend.filter("uctUser", params);
		for (Map<String, Object> row : rows) {
			row.remove("userPass");
		}
		return new ResultEntity("true", "查询成功", Backend.listOrPage(rows, params));
	}
}
