/*
 * Adds a login gate to the base servlet. doPost binds the cookie user and lets whitelisted paths
 * through. Every other request without a session user is redirected to login_url, with the current
 * URL passed as appUrl. Subclasses implement doInvoke and use the helpers to read parameters, log
 * and write JSON.
 */
package com.norvevo.portal.contorller;

import com.norvevo.client.LogClient;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.common.XmlWhiteUtils;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseHttpServlet extends BaseAction{

	public void doPost(HttpServletRequest request, HttpServletResponse response)  
			throws ServletException, IOException {
		String path = request.getServletPath();
		//增加cookie用户信息
		//从cookie中拿到登录的ename
		String cookieValue = PassportHelper.getInstance().getCurrCookie(request);
		// setLoginUser runs only when a cookie exists, so without one the session keeps any user
		// it already holds.
		if(StrUtil.isNotNull(cookieValue)){
			//绑定用户信息
			setLoginUser(request);
		}
		//判断是否在白名单URL中
		boolean mark = unlockPath(path);
		if(!mark){
			//判断是否登陆
			LoginUser sessionUser = getSessionUser(request);
			if (null == sessionUser) {
				String basePath = getAppUrl(request);
				// The redirect goes to login_url followed by getAppUrl's "?appUrl=..." text, and
				// doInvoke is not reached.
				String url = ConfigUtil.getInstance().findValueByKey("login_url") + basePath ;
				response.sendRedirect(url);
				return;
			}
		}
		doInvoke(request, response);
	}
	
	/**
	 * 判断path是否在这些白名单中
	 * @param path
	 * @return true 在白名单中 false:不在白名单中
	 */
	private boolean unlockPath(String path){
		// The whitelist for sysCode portal is reloaded into a fresh map on every request. whiteUrl
		// holds exact paths and whiteParadigm holds prefixes.
		Map<String, ArrayList<String>> whiteMap = new HashMap<String, ArrayList<String>>();
		String sysCode = "portal";
		XmlWhiteUtils.getInstance().deWhiteXml(whiteMap, sysCode);
		//是否直接允许
		ArrayList whiteUrl = whiteMap.get("whiteUrl");
		//允许的目录
		ArrayList whiteParadigm = whiteMap.get("whiteParadigm");
		int wp = StrUtil.isEmpty(whiteParadigm)?0:whiteParadigm.size(); 
		// Paths of one character or fewer, such as "/", are never whitelisted.
		if(path.length()>1){
			//是否直接允许
			boolean isContain = false;
			if(!StrUtil.isEmpty(whiteUrl)){
				isContain = whiteUrl.contains(path);
				if(isContain){
					return true;
				}
			}
			//是否允许目录
			for (int i = 0; i < wp; i++) {
				if(((String)whiteParadigm.get(i)).contains("*")){
					String wdir = ((String)whiteParadigm.get(i)).replace("*","");
					int s = path.indexOf(wdir);
					if(s == 0){
						return true;
					}
				}else{
					if("".equals(whiteParadigm.get(i))){
						
					}else{
						int s = path.indexOf((String)whiteParadigm.get(i));
						if(s == 0){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取当前用户信息
	 * @return
	 */
	protected LoginUser getSessionUser(HttpServletRequest request) {
		return (LoginUser) request.getSession().getAttribute("loginUser");
	}
	
	/**
	 * 使用log工具类记录相关信息
	 * @param logType
	 * @param className
	 * @param userEname
	 * @param map
	 */
	protected void addLogInfo(String logType,String className,String userEname,Map map){
		Map<String, Object> logMap = new HashMap<String, Object>();
		logMap.put("logType", logType);
		logMap.put("logClassName", className);
		logMap.put("logIp", PortalPubFactory.getLocalIp());
		logMap.put("log_userEname", userEname);
		// Caller entries go in last, so a key in map such as logType overrides the fixed value.
		logMap.putAll(map);
		LogClient.getInstance().execute(logMap);
	}

	protected String getAppUrl(HttpServletRequest request) {
		//request url
		String contextPath = request.getContextPath();
		String basePath = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+contextPath+request.getServletPath();
		return "?appUrl=" + basePath ;
	}

	/**
	 * get参数
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, String> getParameterMap(HttpServletRequest request){
		Map<String, String> map = new HashMap<String,String>();
		Set entrySet = request.getParameterMap().entrySet();
        Iterator itr = entrySet.iterator();
        while (itr.hasNext()) {
            Map.Entry me = (Map.Entry) itr.next();
            Object key = me.getKey();
            Object val = me.getValue();
            String[] value = new String[1];
            if (val instanceof String[]) {
                value = (String[]) val;
            } else {
                value[0] = val.toString();
            }
            // Only the first value per name is kept, so a=1&a=2 gives a=1. Names whose first value
            // fails StrUtil.isNotNull are left out, and each kept pair is also set as a request
            // attribute.
            if(value.length>0 && StrUtil.isNotNull(value[0])){
            	map.put(key.toString(), value[0]);
            	request.setAttribute(key.toString(), value[0]);
            }
        }
        return map;
	}
	
	protected void outputJson(String json,HttpServletResponse response) throws IOException{
		// Nothing is written when json fails StrUtil.isNotNull. Otherwise the writer is closed, so
		// the response takes no further output.
		if(StrUtil.isNotNull(json)){
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(json);
			out.flush();
			out.close();
		}
	}
}
