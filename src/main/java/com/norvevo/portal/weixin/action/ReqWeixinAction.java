/*
 * Handles the WeChat web-authorisation redirect and the account binding form. execute exchanges
 * the request's code for an openid through getOAuthOpenId and sendHttpsByGet, lets checkBind put
 * the bound user's LoginUser into the cache and session, then forwards to a JSP under
 * /WEB-INF/pages chosen by the send parameter. bindDo checks a submitted user name and password
 * against the user service and saves the submitted fields as a record through
 * InfoReleaseCoreCleint, the store checkBind queries by openId.
 */
package com.norvevo.portal.weixin.action;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.client.InfoReleaseCoreCleint;
import com.norvevo.client.UctCoreClient;
import com.norvevo.client.UctProtoclClient;
import com.norvevo.jwt.PostHttps;
import com.norvevo.portal.common.oscache.OsCacheManager;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReqWeixinAction extends BaseAction{


    @Override
    public void execute(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {

        String code = request.getParameter("code");
        log.info("code-->"+code);
        // Without a code there is nothing to exchange, so nothing is forwarded and the response
        // stays empty.
        if(StrUtil.isNull(code)){
            log.info("==============[OAuthServlet]获取网页授权code失败！");
            return;
        }
        Map<String, String> oa = getOAuthOpenId(code);
        if(null == oa){
            log.info("==============[OAuthServlet]获取网页授权openId失败！");
            return;
        }
        String openId = oa.get("openid");
        log.info("openid="+openId);
        // The page is forwarded whether or not a binding exists; only a bound openid gets a
        // loginUser in the session and cache.
        checkBind(request, openId);

        request.setAttribute("openid", openId);

        String send = request.getParameter("send");
        String params = request.getParameter("params");
        // The openid reaches the page as tokenId, the same key checkBind caches the LoginUser
        // under.
        String pageUrl = "?userAgent=wx&tokenId="+openId;
        if(StrUtil.isNotNull(params)){
            // Only the encoded '=', '/' and '&' are turned back, so "a%3D1%26b%3D2" becomes
            // "a=1&b=2" and pageUrl "?userAgent=wx&tokenId=<openid>&a=1&b=2"; other escapes stay
            // as they are.
            params = params.replace("%3D", "=");
            params = params.replace("%2F","/");
            params = params.replace("%26","&");
            pageUrl += "&"+params;
        }
        // Dashes stand for directory separators: send "user-info" becomes "user/info.jsp" and the
        // target "/WEB-INF/pages/user/info.jsp?...".
        send = send.replace("-","/")+".jsp";
        if(!isPagePath(send)){
            log.info("==============[OAuthServlet]页面路径无效："+send);
            return;
        }
        String forwardPageUrl = "/WEB-INF/pages/"+send+pageUrl;
        log.info("forwardPageUrl="+forwardPageUrl);
        request.getRequestDispatcher(forwardPageUrl).forward(request,response);
    }
    /**
     * Answers with a JSON flag of T or F. String.valueOf turns a missing userEname into the text
     * "null", so the lookup is still made; the password parameter must equal the stored userPass
     * exactly, and on success the request parameters plus userCname, userId and createTime are
     * saved as one record.
     */
    @SuppressWarnings({ "unchecked", "rawtypes", "unused" })
    public void bindDo(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
        Map<String, Object> map = PortalPubFactory.getInstance().getMethodParams(request);
        ResultEntity entity = UctCoreClient.getUserByProperty("userEname",String.valueOf(map.get("userEname")));
        if(null == entity.getEntity()){
            outputJson("{\"flag\":\"F\",\"msg\":\"not user\"}",response);
            return;
        }
        User user = (User)entity.getEntity();
        String pass = String.valueOf(map.get("userPass"));
        if(!user.getUserPass().equals(pass)){
            outputJson("{\"flag\":\"F\",\"msg\":\"not pass error\"}",response);
            return;
        }
        map.put("userCname", user.getUserCname());
        map.put("userId", user.getUserId());
        map.put("createTime", DateUtils.Now.fmt_yyyyMMdd_HHmmss());
        InfoReleaseCoreCleint.getInstance().saveInfo(map);

        outputJson("{\"flag\":\"T\",\"msg\":\"ok\"}",response);

    }
    /**
     * Returns false when no weixin_user record matches the openid. Otherwise it reuses the same
     * map, now with userEname, for loginUserInfoSso, and returns true even when that call yields
     * no user, in which case nothing is cached or stored in the session.
     */
    private boolean checkBind(HttpServletRequest request,String openid) {
        String sysPass = ConfigUtil.getInstance().interfacePass();
        Map map = new HashMap();
        map.put("sysPass",sysPass);
        map.put("openId",openid);
        map.put("sortCode","weixin_user");
        Object obj = InfoReleaseCoreCleint.getInstance().selectSingle(map);
        if(null == obj){
            return false;
        }
        Map weixinUser = (Map)obj;
        map.put("userEname", weixinUser.get("userEname"));
        ResultEntity entity = LoadRpcService.service().doServiceClient("uctService", "loginUserInfoSso",map, getUctRegister());
        if(null != entity.getEntity()){
            OsCacheManager.getInstance().putLoginUser(openid,(LoginUser)entity.getEntity());
            request.getSession().setAttribute("loginUser",entity.getEntity());
        }
        return true;
    }
    /**
     * Returns accessToken, expiresIn (as text), refreshToken, openid and scope from the OAuth2
     * access token reply. It returns null when the request or parsing throws, or when any of the
     * five fields is missing, as in an error reply carrying errcode and errmsg.
     */
    private Map<String, String> getOAuthOpenId(String code){
        Map<String, String> oAuthInfo = null;
        String appid = ConfigUtil.getInstance().findValueByKey("ius_appid");
        String appsecret = ConfigUtil.getInstance().findValueByKey("ius_AppSecret");
        String requestUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";

        Map<String,String> paramsMap = new HashMap<String,String>();
        paramsMap.put("appid", appid);
        paramsMap.put("secret", appsecret);
        paramsMap.put("code", code);
        paramsMap.put("grant_type", "authorization_code");

        JSONObject jsonObject = null;
        try {
            String resultStr= sendHttpsByGet(requestUrl,paramsMap);
            jsonObject= JSONObject.fromObject(resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // only the field names are logged, the values include the access and refresh tokens
        log.info("result jsonObject="+(null == jsonObject ? null : jsonObject.keySet()));
        if (null != jsonObject){
            try {
                oAuthInfo = new HashMap<String,String>();
                oAuthInfo.put("accessToken",jsonObject.getString("access_token"));
                oAuthInfo.put("expiresIn",jsonObject.getInt("expires_in")+"");
                oAuthInfo.put("refreshToken",jsonObject.getString("refresh_token"));
                oAuthInfo.put("openid",jsonObject.getString("openid"));
                oAuthInfo.put("scope",jsonObject.getString("scope"));
            } catch (JSONException e) {
                // 获取oauthInfo失败
                e.printStackTrace();
                oAuthInfo = null;
                // 获取token失败
                System.out.println("网页授权获取openId失败 errcode:{} errmsg:{}"+jsonObject.getInt("errcode")+";"+jsonObject.getString("errmsg"));
            }
        }
        return oAuthInfo;
    }
    /**
     * Splits on '/' and '\', cuts each segment at its first ';' and trims it, so "a/..;x/b" and
     * "a/ .. /b" return false while "a/b..c" returns true.
     */
    private boolean isPagePath(String page){
        for(String segment : page.split("[/\\\\]")){
            int semi = segment.indexOf(';');
            String name = semi == -1 ? segment : segment.substring(0, semi);
            if("..".equals(name.trim())){
                return false;
            }
        }
        return true;
    }
    /**
     * Passes the key names uctServer_ip and uctServer_port; the result is the RPC target checkBind
     * uses.
     */
    private InterfaceRegister getUctRegister(){
        return UctProtoclClient.getInstance().getInterfaceRegister("uct", "uctServer_ip", "uctServer_port");
    }
    /**
     * With a null or empty map no request is made and the empty string is returned.
     */
    private String sendHttpsByGet(final String url,Map<String, String> params){
        log.info("requestUrl="+url);
        // only the parameter names are logged, the values include the app secret
        log.info("requestParams="+(params == null ? null : params.keySet()));
        String resultStr="";
        if(params!=null && params.size()>0){
            NameValuePair[] paramsPair = new NameValuePair[params.size()];
            Iterator<Map.Entry<String, String>> ite = params.entrySet().iterator();
            int i=0;
            while(ite.hasNext()){
                Map.Entry<String, String> entry = ite.next();
                paramsPair[i++] = new BasicNameValuePair(entry.getKey(),entry.getValue());
            }
            resultStr = PostHttps.newInstance().getHttpsForStl(url, paramsPair, "GET");
        }
        // only the length is logged, the reply holds the access and refresh tokens
        log.info("resultStr length="+(null == resultStr ? 0 : resultStr.length()));
        return resultStr;
    }


}
