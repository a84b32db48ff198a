/*
 * Forwards each request to the fus plugin with the request parameters, the configured interface
 * password as sysPass, and the sqlQuery filters. It writes the plugin's result as JSON, using an F
 * ResultMsg when the result is null.
 */
package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class FusServlet extends BaseHttpServlet {

	@Override
	protected void doInvoke(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		String methodKey = request.getParameter("doCode");
		String result = "";
		Object msg = null;
		Map<String, String> params = getParameterMap(request);
		//现在将所有接口使用固定的密码校验
		String sysPass = ConfigUtil.getInstance().interfacePass();
		params.put("sysPass", sysPass);
		json2map(params, request);
		msg = PortalPubFactory.getInstance().getPlugin("fus").doInvoke(request, response,params);
		if(null == msg){
			msg = new ResultMsg("F","通信请求失败");
		}
		result = JSONObject.fromObject(msg).toString();
		outputJson(result,response);
	}
	    
    private String getQuery(Object obj) {
        if(null!=obj)
            return JSONObject.fromObject(obj).toString();
        return "{}";
    }
    
    @SuppressWarnings("unchecked")
	private void json2map(Map<String, String> params,HttpServletRequest request){
    	LoginUser loginUser = getSessionUser(request);
    	if(StrUtil.isNotNull(request.getParameter("sqlQuery"))){
    		JSONObject jsonObject = JSONObject.fromObject(request.getParameter("sqlQuery"));
    		Map<String, String>  jsonMap = JSONObject.fromObject(jsonObject);
    		// String.valueOf lets both JSON true and the string "true" match. createUser is set
    		// only for a logged-in user. selectUser is then dropped, and the other sqlQuery keys
    		// overwrite same-named entries already in params.
    		String selectUser = String.valueOf(jsonMap.get("selectUser"));
    		if("true".equals(selectUser) && null != loginUser){
    			params.put("createUser", loginUser.getUserEname());
    		}
    		jsonMap.remove("selectUser");
    		params.putAll(jsonMap);
    	}else{
    		//如果sqlQuery条件为空，全部为系统当前的用户
    		if(null != loginUser){
    			params.put("createUser", loginUser.getUserEname());
    		}
    	}
    }
}
