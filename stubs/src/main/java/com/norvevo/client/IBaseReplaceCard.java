package com.norvevo.client;

import com.norvevo.uct.common.LoginUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the user centre client's local-login hook, a class named by config reflect_path.
 */
public interface IBaseReplaceCard {
	boolean replaceCard(LoginUser loginUser, HttpServletRequest request, HttpServletResponse response);
}
