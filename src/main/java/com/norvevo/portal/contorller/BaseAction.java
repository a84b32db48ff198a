/*
 * A base servlet that routes GET to POST. Before the subclass's doInvoke runs, it stores the
 * single sign-on user for the passport cookie in the session as loginUser.
 */
package com.norvevo.portal.contorller;

import com.norvevo.passport.common.PassportHelper;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseAction extends HttpServlet{

	public void doGet(HttpServletRequest request, HttpServletResponse response)  
			throws ServletException, IOException {  
		doPost(request, response);  
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)  
			throws ServletException, IOException{
		//从cookie中拿到登录的ename
		setLoginUser(request);
		doInvoke(request, response);
	}
	
	protected abstract void doInvoke(HttpServletRequest request, HttpServletResponse response)
					throws ServletException, IOException;
	
	/**
	 * 绑定用户信息
	 * @param request
	 */
	protected void setLoginUser(HttpServletRequest request){
		// An existing session user is kept without another lookup. With no cookie the attribute is
		// cleared. If the SSO lookup returns null or throws, the session gets no user and the
		// request still proceeds.
		if(null != request.getSession().getAttribute("loginUser")){
			return;
		}
		//从cookie中拿到登录的ename
		String cookieValue = PassportHelper.getInstance().getCurrCookie(request);
		if(StrUtil.isNull(cookieValue)){
			request.getSession().removeAttribute("loginUser");
			return;
		}
		LoginUser loginUser;
		try {
			loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(cookieValue);
			if(null != loginUser){
				request.getSession().setAttribute("loginUser", loginUser);
			}
		} catch (Exception e) {
		}
	}
	
}
