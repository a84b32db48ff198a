package com.norvevo.uct.common;

import com.norvevo.uct.common.entity.Act;

/**
 * Stand-in for the user centre's permission checks on the acts of the signed-in user. An act's
 * full name holds its ancestors' names as prefixes (e.g. "sys_user" under "sys").
 */
public class AuthUtil {

	private static boolean any(LoginUser user, String name, boolean self, boolean children, boolean ancestors) {
		if (user == null || name == null) {
			return false;
		}
		for (Act act : user.getActMap().values()) {
			String own = act.getActEname();
			if (own == null) {
				continue;
			}
			if ((self && own.equals(name)) || (children && own.startsWith(name) && !own.equals(name))
					|| (ancestors && name.startsWith(own) && !own.equals(name))) {
				return true;
			}
		}
		return false;
	}

	/** The user holds the act itself. */
	public static boolean openStrictLock(String actFullEname, LoginUser user) {
		return any(user, actFullEname, true, false, false);
	}

	/** The user holds the act or one below it. */
	public static boolean openChildLock(String actFullEname, LoginUser user) {
		return any(user, actFullEname, true, true, false);
	}

	/** The user holds the act, one below it or one above it. */
	public static boolean openFamillyLock(String actFullEname, LoginUser user) {
		return any(user, actFullEname, true, true, true);
	}

	/** The user holds the act or one above it. */
	public static boolean openFatherLock(String actFullEname, LoginUser user) {
		return any(user, actFullEname, true, false, true);
	}
}
