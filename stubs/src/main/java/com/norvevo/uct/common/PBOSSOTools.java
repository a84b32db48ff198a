package com.norvevo.uct.common;

import com.norvevo.passport.common.PassportHelper;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Role;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import standin.Sso;

/**
 * Stand-in for the user centre's sign-in tools: who is signed in, from the session or from the
 * token of the sign-in cookie (standin.Sso).
 */
public class PBOSSOTools {

	/** The session's loginUser, else the user of the sign-in cookie's token; null when none. */
	public static LoginUser getLoginUser(HttpServletRequest request) {
		Object user = request.getSession().getAttribute("loginUser");
		if (user instanceof LoginUser) {
			return (LoginUser) user;
		}
		return Sso.byToken(PassportHelper.getInstance().getCurrCookie(request));
	}

	public static LoginUser getLoginUser(String tokenId) {
		return Sso.byToken(tokenId);
	}

	public static LoginUser getLoginUserFromUserCenterSso(String tokenId) {
		return Sso.byToken(tokenId);
	}

	/** The user of the token, else (after an outside sign-in) the user named userEname. */
	public static LoginUser getLoginUserFromUserCenter(String userEname, String tokenId) {
		LoginUser user = Sso.byToken(tokenId);
		return user != null || StrUtil.isNull(userEname) ? user : Sso.byEname(userEname);
	}

	public static List<Role> getRolesForLoginUser(HttpServletRequest request) {
		LoginUser user = getLoginUser(request);
		return user == null ? new ArrayList<Role>() : Sso.roles(user.getUserId());
	}
}
