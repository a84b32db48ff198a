package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.entity.Token;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in service (SSO and user centre) on the store: users are uctUser rows,
 * sign-ins are token rows.
 */
public class Sso {

	/** ssoService: outSideSocketLoginService, logout, updatePwd, userOwRegService. */
	public static ResultEntity call(String methodKey, Map<String, ?> p) {
		if ("outSideSocketLoginService".equals(methodKey)) {
			return login(str(p.get("userEname")), str(p.get("userPass")));
		}
		if ("logout".equals(methodKey)) {
			int count = Store.get().delete("token", Store.eq("tokenId", p.get("tokenId")));
			return count > 0 ? new ResultEntity("true", "退出成功", "true") : new ResultEntity("false", "未登录", null);
		}
		if ("updatePwd".equals(methodKey)) {
			Map<String, Object> user = Store.get().find("uctUser", "userEname", p.get("userEname"));
			if (user == null) {
				return new ResultEntity("true", "用户不存在", "F");
			}
			if (!String.valueOf(user.get("userPass")).equals(str(p.get("userPass")))) {
				return new ResultEntity("true", "原密码错误", "F");
			}
			Map<String, Object> pass = new LinkedHashMap<String, Object>();
			pass.put("userPass", p.get("newPass"));
			Store.get().update("uctUser", Store.eq("userId", user.get("userId")), pass);
			return new ResultEntity("true", "密码修改成功", "T");
		}
		if ("userOwRegService".equals(methodKey)) {
			return register(p);
		}
		return new ResultEntity("false", "ssoService不支持的方法[" + methodKey + "]", null);
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	private static ResultEntity login(String userEname, String userPass) {
		Map<String, Object> user = Store.get().find("uctUser", "userEname", userEname);
		String fail = null;
		if (user == null) {
			fail = "用户不存在";
		} else if (!String.valueOf(user.get("userPass")).equals(userPass)) {
			fail = "密码错误";
		} else if ("1".equals(user.get("delStatus"))) {
			fail = "用户已删除";
		} else if ("0".equals(user.get("userStatus"))) {
			fail = "用户已停用";
		}
		if (fail != null) {
			return new ResultEntity("true", fail, fail);
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("tokenId", UUID.randomUUID().toString().replace("-", ""));
		row.put("userId", user.get("userId"));
		row.put("loginTime", String.valueOf(System.currentTimeMillis()));
		Store.get().insert("token", row);
		return new ResultEntity("true", "登录成功", token(row));
	}

	/** Adds a user (userEname, userPass and the other fields given); answers its userId. */
	public static ResultEntity register(Map<String, ?> p) {
		String userEname = str(p.get("userEname"));
		if (StrUtil.isNull(userEname) || StrUtil.isNull(str(p.get("userPass")))) {
			return new ResultEntity("false", "用户名和密码不能为空", null);
		}
		if (Store.get().find("uctUser", "userEname", userEname) != null) {
			return new ResultEntity("false", "用户名[" + userEname + "]已存在", null);
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, ?> e : p.entrySet()) {
			if (!"sysPass".equals(e.getKey()) && !"Client-IP".equals(e.getKey())) {
				row.put(e.getKey(), e.getValue());
			}
		}
		if (!row.containsKey("delStatus")) {
			row.put("delStatus", "0");
		}
		return new ResultEntity("true", "注册成功", Store.get().insert("uctUser", row));
	}

	/** uctService.loginUserInfoSso: the LoginUser of userEname. */
	public static ResultEntity loginUserInfo(Map<String, ?> p) {
		LoginUser user = byEname(str(p.get("userEname")));
		return user == null ? new ResultEntity("false", "用户不存在", null) : new ResultEntity("true", "查询成功", user);
	}

	/** The passport token of a token row; userEname, email and mobile DES-encrypted. */
	public static Token token(Map<String, Object> row) {
		Map<String, Object> user = Store.get().find("uctUser", "userId", row.get("userId"));
		if (user == null) {
			return null;
		}
		Token token = new Token();
		token.setTokenId(String.valueOf(row.get("tokenId")));
		token.setUserId(String.valueOf(user.get("userId")));
		token.setUserEname(DesUtils.getInstance().encrypt(String.valueOf(user.get("userEname"))));
		token.setEmail(user.get("email") == null ? null : DesUtils.getInstance().encrypt(String.valueOf(user.get("email"))));
		token.setMobile(user.get("mobile") == null ? null : DesUtils.getInstance().encrypt(String.valueOf(user.get("mobile"))));
		token.setUserType(str(user.get("userType")));
		return token;
	}

	public static Token tokenOf(String tokenId) {
		Map<String, Object> row = StrUtil.isNull(tokenId) ? null : Store.get().find("token", "tokenId", tokenId);
		return row == null ? null : token(row);
	}

	/** The signed-in user of a token, or null. */
	public static LoginUser byToken(String tokenId) {
		Map<String, Object> row = StrUtil.isNull(tokenId) ? null : Store.get().find("token", "tokenId", tokenId);
		return row == null ? null : loginUser(Store.get().find("uctUser", "userId", row.get("userId")));
	}

	public static LoginUser byEname(String userEname) {
		return StrUtil.isNull(userEname) ? null : loginUser(Store.get().find("uctUser", "userEname", userEname));
	}

	public static LoginUser loginUser(Map<String, Object> user) {
		if (user == null) {
			return null;
		}
		LoginUser loginUser = Beans.fill(LoginUser.class, user);
		loginUser.setUser(Beans.fill(User.class, user));
		Map<String, Object> org = Store.get().find("uctOrg", "orgId", user.get("orgId"));
		if (org != null) {
			loginUser.setOrgEname(str(org.get("orgEname")));
		}
		for (Act act : acts(String.valueOf(user.get("userId")))) {
			loginUser.getActMap().put(act.getActEname(), act);
		}
		return loginUser;
	}

	/** The roles granted to a user (uctUserRole rows). */
	public static List<Role> roles(String userId) {
		List<Role> roles = new ArrayList<Role>();
		for (Map<String, Object> link : Store.get().select("uctUserRole", Store.eq("userId", userId))) {
			Map<String, Object> role = Store.get().find("uctRole", "roleId", link.get("roleId"));
			if (role != null) {
				roles.add(Beans.fill(Role.class, role));
			}
		}
		return roles;
	}

	/** The acts granted to a user directly (uctUserAct) and through its roles (uctRoleAct). */
	public static List<Act> acts(String userId) {
		List<Object> actIds = new ArrayList<Object>();
		for (Map<String, Object> link : Store.get().select("uctUserAct", Store.eq("userId", userId))) {
			actIds.add(link.get("actId"));
		}
		for (Role role : roles(userId)) {
			for (Map<String, Object> link : Store.get().select("uctRoleAct", Store.eq("roleId", role.getRoleId()))) {
				actIds.add(link.get("actId"));
			}
		}
		List<Act> acts = new ArrayList<Act>();
		for (Object actId : actIds) {
			Map<String, Object> act = Store.get().find("uctAct", "actId", actId);
			if (act != null) {
				acts.add(Beans.fill(Act.class, act));
			}
		}
		return acts;
	}
}
