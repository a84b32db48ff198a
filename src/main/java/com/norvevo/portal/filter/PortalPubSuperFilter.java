/*
 * Abstract base servlet filter shared by portal filters. init sets sysCode, loads the config
 * fields through initValue, builds a token cache and applies an optional RPC version. Subclasses
 * then call ssoSend to reach the SSO service over a lazily built RPC endpoint, clearCookie to log
 * a user out, checkSecurity and sendErrorPage to reject suspicious requests, and isLocalUrl to vet
 * redirect targets.
 */
package com.norvevo.portal.filter;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.portal.common.oscache.BaseOsCache;
import com.norvevo.portal.common.oscache.OsCacheManager;
import com.norvevo.portal.common.oscache.OsCacheOtherManager;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.common.RpcUtil;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.filter.UctSupperFilter;

import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PortalPubSuperFilter extends UctSupperFilter {

	protected Logger log = LoggerFactory.getLogger(this.getClass());
	protected final static String SUFFIX = "js,css,png,jpg,gif,bmp,swf,fla,ico";

	protected String login_url = "";
	protected String customLogin = "";
	protected String cookieName = "";
	protected String sysEname = "";
	protected String login_pass = "";
	protected String reqUrl = "";
	protected String reqType = "";
	protected String checkIp = "";
	protected String checkPort = "";
	protected String isClearSession = "";
	/**
	 * Session attribute name used for the logged-in user unless a subclass changes it.
	 */
	protected String sessionKey = "loginUser";
	
	protected String errorPage = "";
	protected BaseOsCache oscache;

	/**
	 * Built once on first use by getInterfaceRegister and then reused, so endpoint config read
	 * afterwards is not applied.
	 */
	private InterfaceRegister register;
	
	//安全拦截过滤请求信息注入的关键词
	private String [] inj_str = new String[]{"<script","confirm(","prompt(","eval(","function(","alert(",":alert","ltrim(","[window[",
			"<iframe","<a href","<input ","<img","<audio","onerror\\=","ltrim(","{tostring:","</script","</style","href="};//过滤掉部分标签

	
	@Override
	public void destroy() {

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		sysCode  ="portal";
		initValue();
		// Falls back to /error.action when the filter config gives no errorPage.
		errorPage = StrUtil.doNull(filterConfig.getInitParameter("errorPage"),"/error.action");
		oscache = OsCacheOtherManager.getInstance().getBaseOsCache("sso_token_",5*60);
		
		String rpcVersion = ToolsUtil.getInstance().getValueByKey("config.properties", "rpc.version");
		if(StrUtil.isNotNull(rpcVersion)){
			RpcUtil.getInstance().setVersion(rpcVersion);
		}
	}

	protected void initValue() {
		customLogin = ConfigUtil.getInstance().getValueByKey("custom_login");
		login_url = ConfigUtil.getInstance().findValueByKey("uct_server");
		cookieName = ConfigUtil.getInstance().findValueByKey("cookieName");
		sysEname = ConfigUtil.getInstance().findValueByKey("sysEname");
		login_pass = ConfigUtil.getInstance().findValueByKey("login.pass");
		reqUrl = ConfigUtil.getInstance().findValueByKey("req_url");
		reqType = ConfigUtil.getInstance().findValueByKey("req_type");
		checkIp = ConfigUtil.getInstance().findValueByKey("check_url");
		checkPort = ConfigUtil.getInstance().findValueByKey("check_port");
		isClearSession = ConfigUtil.getInstance().findValueByKey("is_clear_session");
		
		String inj_str_config = ConfigUtil.getInstance().findValueByKey("security_filter_strs");
		if(!StrUtil.isNull(inj_str_config)){
			inj_str = inj_str_config.split(",");
		}
	}

	/**
	 * Sends tokenId, sysEname and the client ip, plus userEname only when it is non-empty, to the
	 * ssoService method named by methodCode, and returns the RPC result converted to JSON.
	 */
	protected JSONObject ssoSend(String tokenCookie, String ip,
			String methodCode,String userEname) {
		Map<String, Object> maps = new HashMap<String, Object>();
		if(StrUtil.isNotNull(userEname)){
			maps.put("userEname", userEname);
		}
		maps.put("tokenId", tokenCookie);
		maps.put("sysEname", sysEname);
		maps.put("sysAccreditip", ip);
		ResultEntity entity = LoadRpcService.service().doServiceClient(
				"ssoService", methodCode, maps, getInterfaceRegister());
		return JSONObject.fromObject(entity);
	}

	private InterfaceRegister getInterfaceRegister() {
		if (null == register) {
			register = new InterfaceRegister();
			// Each setting falls back to a fresh config read through StrUtil.doNull when its field
			// is not usable.
			String type = StrUtil.doNull(reqType,
					ConfigUtil.getInstance().findValueByKey("req_type"));
			String ip = StrUtil.doNull(checkIp,ConfigUtil.getInstance().findValueByKey("check_url"));
			if ("socket".equals(type)) {// socket
				String port = StrUtil.doNull(checkPort,ConfigUtil.getInstance().findValueByKey("check_port"));
				register.setAddress(ip);
				register.setPort(port);
				register.setCallType("socket");
			} else {
				String ssoPath = StrUtil.doNull(reqUrl,ConfigUtil.getInstance().findValueByKey("req_url"));
				register.setAddress(ssoPath);
				if (ssoPath.startsWith("https:")) {
					register.setCallType("https");
				} else {
					register.setCallType("http");
				}
			}
		}
		return register;
	}

	protected void clearCookie(HttpServletRequest request,HttpServletResponse response,String path){
		Cookie[] cookies = request.getCookies();
		String tokenCookie = PassportHelper.getInstance().getCurrCookie(request);
		try {
			if (null != cookies && cookies.length > 0) {
				for (int i = 0; i < cookies.length; i++) {
					// Each incoming cookie is sent back with a null value and max age 0 so the
					// browser drops it; the second setPath wins, so only cookies stored under the
					// given path are cleared.
					Cookie cookie = new Cookie(cookies[i].getName(), null);
					cookie.setMaxAge(0);// 立即失效
					cookie.setPath("/");
					cookie.setPath(path);
					response.addCookie(cookie);
				}
			}
		} catch (Exception e) {
			log.warn("msg:[清空Cookies发生异常!]");
			e.printStackTrace();
		}
		// The token is found through the session-id mapping first, with the request's token cookie
		// as the fallback. All of its cache entries and the cached login user are then removed.
		String seTokenId = String.valueOf(oscache.get(request.getSession().getId()));
		seTokenId = StrUtil.doNull(seTokenId, tokenCookie);
		if(StrUtil.isNotNull(seTokenId)){
			oscache.remove(seTokenId);
			oscache.remove(request.getSession().getId());
			oscache.remove("checkToken_" + seTokenId);
			OsCacheManager.getInstance().removeLoginUser(seTokenId);
		}
		
		// The session is emptied and invalidated unless is_clear_session is exactly "0".
		if(!("0".equals(isClearSession))){
			Enumeration enumer = request.getSession().getAttributeNames();
			while(enumer.hasMoreElements()){
				request.getSession().removeAttribute(enumer.nextElement().toString());
			}
			request.getSession().invalidate();
		}
	}
	
	protected void sendErrorPage(HttpServletRequest request,
			HttpServletResponse response){
		String header = request.getHeader("X-Requested-With");
		//ajax请求
		boolean isAjax = "XMLHttpRequest".equals(header);
		try {
			if(isAjax){
		        response.setContentType("text/html;charset=utf-8"); 
				PrintWriter writer = response.getWriter();
				writer.write("{\"flag\":\"F\",\"msg\":\"非法请求！\"}");
				writer.flush();
				writer.close();
			}else{
				request.setAttribute("errors", "警告！非法请求！！");
				request.getRequestDispatcher("/common/error.jsp").forward(request, response);
			}
		} catch (Exception e) {
		}
	}
	
	//安全拦截检查
	protected boolean checkSecurity(HttpServletRequest request){
		// Returns true when the request should be rejected. Two probe paths are blocked by a
		// case-insensitive URI check before any other test.
		String pui = request.getRequestURI();
		if(pui.toLowerCase().contains("/owa_util.signature") || pui.toLowerCase().contains("/sqlnet.trc")){
			log.error("非法请求参数="+pui);//清除所有的异常地址
			return true;
		}
		String formToken = request.getParameter("formToken");
		//只有本会话签发的表单token才免检
		if(StrUtil.isNotNull(formToken) && formToken.equals(request.getSession().getAttribute("formToken"))){
			return false;
		}
		String is_open_security_filter = ConfigUtil.getInstance().findValueByKey("is_open_security_filter");
		log.warn("是否开启安全拦截过滤[is_open_security_filter]："+is_open_security_filter);
		// Scanning runs only when is_open_security_filter is "true" in any letter case.
		if("true".equalsIgnoreCase(is_open_security_filter)){
			//对所有的参数进行校验
			String queryText = request.getQueryString();
			log.info("request.getQueryString->"+queryText);
			if(StrUtil.isNull(queryText)){//request.getQueryString()获取不到参数，自行解析
				// Without a query string, only the parameter values are joined together; parameter
				// names are not scanned.
				Enumeration params = request.getParameterNames();
				while (params.hasMoreElements()) {
					String name = (String) params.nextElement();
					String[] value = request.getParameterValues(name);
					for(int i=0;i<value.length;i++){
						queryText += value[i];
					}
				}
			}
			//增加对referer的拦截过滤
			queryText = request.getHeader("Referer")+queryText;
			if(StrUtil.isNull(queryText)){
				return false;
			}
			String sql = queryText.toLowerCase();//转小写
			//全部替换成特殊符号
			sql = sql.replace("%28", "(").replace("%2b", "+").replace("%3c", "<").replace("%27", "'")
					.replace("%5b", "[").replace("%5d", "]").replace("%3d", "=").replace("%7c", "|")
					.replace("%7b", "{").replace("%3a", ":").replace("%2f", "/").replace("%20"," ");//这里只提取典型
			for (int i = 0; i < inj_str.length; i++ ) {
				 if (sql.indexOf(inj_str[i]) >=0) {
				    log.error("非法请求参数地址="+sql+", 拦截的关键词="+inj_str[i]);
					return true;
				 }
			}
			//检测正则匹配
			return isEqualString(sql);
		}else{
			return false;
		}
	}
	
	/**
	 * Looks for tag-like text, meaning "<" or "</" followed by a letter and, later, a ">". Thus
	 * "<b>" matches but "a<5>" does not. The pattern is compiled again on every call.
	 */
	private boolean isEqualString(String text) {
		String regEx_style = "(<[a-zA-Z].*?>)|(<[\\/][a-zA-Z].*?>)"; // 定义HTML标签的正则表达式
		Pattern p = Pattern.compile(regEx_style);
		Matcher m = p.matcher(text);
		return m.find();
	}

	//跳转地址只允许本站：相对地址，或主机与当前请求相同的地址
	protected boolean isLocalUrl(HttpServletRequest request, String url) {
		try {
			// Query and fragment are cut off before parsing. A host-less URL passes only if it has
			// no scheme and does not start with "//", so "/home?x=1" is accepted and "mailto:a" is
			// refused. A URL with a host must match the server name ignoring case; ports are not
			// compared.
			URI uri = new URI(url.split("[?#]", 2)[0]);
			return uri.getHost() == null ? uri.getScheme() == null && !url.startsWith("//")
					: uri.getHost().equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			// A URL that cannot be parsed is treated as not local.
			return false;
		}
	}

}
