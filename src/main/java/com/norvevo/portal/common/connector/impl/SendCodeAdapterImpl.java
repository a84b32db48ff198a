/*
 * Before-phase check that passes only when the emailCode request parameter is present and equals
 * the string form of the session's mailCode attribute.
 */
package com.norvevo.portal.common.connector.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.portal.common.annotion.AnntationBean;
import com.norvevo.portal.common.connector.BeforlerInterceptorAdapter;
import com.norvevo.tools.StrUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@AnntationBean(name="sendCodeAdapter")
public class SendCodeAdapterImpl extends BeforlerInterceptorAdapter {

    @Override
    public boolean beforePreHandle(HttpServletRequest request, HttpServletResponse response, ParamsVo param) {
    	if(StrUtil.isNull(request.getParameter("emailCode")))
    		return false;
    	// getSession() creates a session when none exists, so this line never works on a null
    	// session.
    	String  randCode =  String.valueOf(request.getSession().getAttribute("mailCode"));
		if(!request.getParameter("emailCode").equals(randCode))
			return false;
        return true;
    }

}
