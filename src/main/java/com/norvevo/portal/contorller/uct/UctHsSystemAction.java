package com.norvevo.portal.contorller.uct;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.portal.common.PortalPlugin;
import com.norvevo.portal.common.annotion.BeanFactory;
import com.norvevo.portal.common.connector.impl.AdapterFactory;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;
import com.norvevo.uct.common.entity.User;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ResultFullAnntation(name = "uctHsSystemAction", urlPatterns = {
        "/res/hs/*" })
public class UctHsSystemAction extends SupperAction {
    protected Logger log = LoggerFactory.getLogger(getClass());

    // Plugin fetched under "uct"; login and logout pass their parameters to it with a doCode that
    // picks the operation.
    private PortalPlugin plugin;

    // Plugin fetched under "net"; only dymicSql uses it.
    private PortalPlugin netPlugin;

    public void init() {
        plugin = (PortalPlugin) BeanFactory.getInstance().getBeans("uct");
        netPlugin = (PortalPlugin) BeanFactory.getInstance().getBeans("net");
    }

    @Override
    protected void doInvoke(HttpServletRequest request, HttpServletResponse response, String methodType) throws Exception {
        // When this lookup returns null, the request gets the error page and no handler runs.
        Method method = doInvoke(this.getClass(), request, response, methodType, "");
        if (null != method) {
            Object obj = method.invoke(this, request, response);
            // A null or empty handler result writes nothing to the response.
            if (!ToolsUtil.isEmpty(obj)) {
                JSONObject json = JSONObject.fromObject(obj);
                // The request's callback parameter is passed along with the serialized JSON.
                outputJson(json.toString(), response, request.getParameter("callback"));
            }
        } else {
            this.gotoErrorPage(request, response, "请求方式有误或请求地址未定义");
        }

    }

    @RequestMapping(value = "login", method = "post")
    protected ResultMsg login(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // A null msg means the captcha check passed or is switched off, and only then is the
        // plugin login attempted.
        ResultMsg msg = null;
        Map<String, String> params = getParameterMap(request);
        String if_randCode = ConfigUtil.getInstance().getLocalByKey("config.properties", "if_randCode");
        // With if_randCode set to "F" the captcha is not checked at all; any other value, or none,
        // runs checkRandCode.
        if ("F".equals(if_randCode)) {
            msg = null;
        } else {
            msg = checkRandCode(request, params);
        }
        if (null == msg) {
            params.put("doCode", "U0001");
            msg = (ResultMsg) plugin.doInvoke(request, response, params);
            // On flag "T" the plugin's message body is parsed as a JSON object and must carry
            // tokenId, which is used to load the full login user.
            if ("T".equals(msg.getFlag())) {
                Map<String, Object> map = JSONObject.fromObject(msg.getMsg());
                LoginUser loginUser = PBOSSOTools.getLoginUserFromUserCenter("", String.valueOf(map.get("tokenId")));
                if (loginUser != null) {
                    map.put("sysFlag", loginUser.getSysFlag());
                    map.put("auditStatus", loginUser.getUser().getAuditStatus());
                }
                // The response body is rebuilt from the map, so sysFlag and auditStatus reach the
                // client only when the user lookup succeeded.
                msg.setMsg(JSONObject.fromObject(map).toString());
                // The attribute is written even when the lookup returned null, which replaces any
                // earlier login user in the session.
                request.getSession().setAttribute("loginUser", loginUser);
                log.info("获取的最新【loginUser】" + JSONObject.fromObject(loginUser));
                if (loginUser != null) {
                    setMemberInfoToSession(request, loginUser.getUserId(), loginUser.getUserEname());
                }
                // The unit info does not depend on the user, so it is refreshed on every
                // successful login.
                this.setUnitInfoToSession(request);
            }
        }
        log.info("登录结果：" + msg.toString());
        return msg;
    }

    @RequestMapping(value = "modifyPropRandCode", method = "post")
    protected ResultMsg modifyPropRandCode(HttpServletRequest request, HttpServletResponse response) {
        ResultMsg msg = new ResultMsg("F", "操作失败");
        try {
            Map<String, String> params = getParameterMap(request);
            // A missing state parameter is written as "T", so a bare call turns the captcha check
            // on.
            String state = StrUtil.doNull(params.get("state"), "T");
            log.info("开始修改配置文件,是否启用 登录验证码校验【" + state + "】.....");
            if (StrUtil.isNotNull(state)) {
                String fileNamePath = ToolsUtil.getClassLoaderPath() + "config/config.properties";
                // The whole file is loaded before the stream below is opened, because opening a
                // FileOutputStream empties the file; in the reverse order every other key would be
                // lost.
                Properties properties = ToolsUtil.getInstance().getProperties(fileNamePath);
                OutputStream fos = new FileOutputStream(fileNamePath);
                properties.setProperty("if_randCode", state);
                // The store rewrites every loaded key along with the new if_randCode value.
                properties.store(fos, "");
                fos.close();
                msg = new ResultMsg("T", "操作成功");
                log.info("config.properties->if_randCode=[" + state + "]" + msg.toString());
            }
        } catch (IOException e) {
            msg = new ResultMsg("F", "操作失败");
            e.printStackTrace();
        }
        return msg;
    }

    @RequestMapping(value = "resetLoginSession", method = "post")
    protected ResultMsg resetLoginSession(HttpServletRequest request, HttpServletResponse response) {
        ResultMsg msg = new ResultMsg("F", "操作失败");
        log.info("开始重置人员login信息到session的内容.....");
        try {
            Map<String, String> params = getParameterMap(request);
            // This handler expects a login user in the session; only the skin field is changed.
            LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
            String skinNew = params.get("skin");
            if (StrUtil.isNotNull(skinNew)) {
                String skinName = loginUser.getUser().getSkin();
                // The session attribute is written back only when the skin actually changes. A
                // missing or empty skin parameter still returns success.
                if (!skinNew.equals(skinName)) {
                    User user = loginUser.getUser();
                    user.setSkin(skinNew);
                    loginUser.setUser(user);
                    request.getSession().setAttribute("loginUser", loginUser);
                }
            }
            msg = new ResultMsg("T", "操作成功");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return msg;
    }

    @RequestMapping(value = "resetUnitSession", method = "post")
    protected ResultMsg resetUnitSession(HttpServletRequest request, HttpServletResponse response) {
        ResultMsg msg = new ResultMsg("F", "操作失败");
        log.info("开始重置单位信息到session的内容.....");
        // Always reports success, even when no unit row was found and the session is left
        // unchanged.
        this.setUnitInfoToSession(request);
        msg = new ResultMsg("T", "操作成功");
        return msg;
    }

    @RequestMapping(value = "resetLoginMemberSession", method = "post")
    protected ResultMsg resetLoginMemberSession(HttpServletRequest request, HttpServletResponse response) {
        ResultMsg msg = new ResultMsg("F", "操作失败");
        log.info("开始重置人员member信息到session的内容.....");
        // The user id and name are taken from the session's login user, not from request
        // parameters.
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("loginUser");
        String userId = loginUser.getUserId();
        String userEname = loginUser.getUserEname();
        setMemberInfoToSession(request, userId, userEname);
        msg = new ResultMsg("T", "操作成功");
        return msg;
    }

    // Loads the member rows for userId from the hssystem data source and stores the first one as
    // loginHsMember. When no row is returned, any existing attribute is left in place.
    private void setMemberInfoToSession(HttpServletRequest request, String userId, String userEname) {
        Map<String, Object> whereMap = new HashMap<String, Object>();
        whereMap.put("hsMember.w_userId", userId);
        ResultEntity entity_hsMember = this.selectInfoForDatasource("hssystem", "s_hsMember", "list", whereMap);
        if (entity_hsMember != null && !ToolsUtil.isEmpty(entity_hsMember.getEntity())) {
            List<DataMap> list = (List<DataMap>) entity_hsMember.getEntity();
            if (list.size() > 0) {
                DataMap loginHsMember = list.get(0);
                String sessionKey = "loginHsMember";
                request.getSession().setAttribute(sessionKey, loginHsMember);
                log.info("获取的最新【" + sessionKey + "】【" + userEname + "】" + JSONObject.fromObject(loginHsMember));
            }
        }
    }

    // Stores the unit row with the latest create_time as hsSysUnit. Because the rows are sorted
    // newest first, the first element is the newest one.
    private void setUnitInfoToSession(HttpServletRequest request) {
        Map<String, Object> whereMap = new HashMap<String, Object>();
        whereMap.put("orderBy", "hsHbzk.create_time desc");// 按照录入日期排序
        ResultEntity entity_hsHbzk = this.selectInfoForDatasource("hssystem", "s_hsHbzk", "list", whereMap);
        if (entity_hsHbzk != null && !ToolsUtil.isEmpty(entity_hsHbzk.getEntity())) {
            List<DataMap> list = (List<DataMap>) entity_hsHbzk.getEntity();
            if (list.size() > 0) {
                DataMap loginHsHbzk = list.get(0);
                String sessionKey = "hsSysUnit";
                request.getSession().setAttribute(sessionKey, loginHsHbzk);
                log.info("获取的最新【" + sessionKey + "】" + JSONObject.fromObject(loginHsHbzk));
            }
        }
    }

    @RequestMapping(value = "logout", method = "post")
    protected ResultMsg logout(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        // doCode U0000 selects logout in the plugin, and its reply is returned unchanged.
        params.put("doCode", "U0000");
        return (ResultMsg) plugin.doInvoke(request, response, params);
    }

    @RequestMapping(value = "dymicSql", method = "post")
    protected Object dymicSql(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        params.put("doCode", "dymicSql");
        // processSql asks the net plugin for chained SQL results.
        params.put("resultType", "processSql");// sql链式结果
        Map<String, Object> result = new HashMap<String, Object>();
        // The adapter may rewrite the parameters and reports a rejection through the execptionMsg
        // key.
        params = AdapterFactory.getInstance().getReqParamForBefor("setReqParam", params, request, response);
        // String.valueOf turns a missing key into the four-letter text null, and that text is what
        // StrUtil.isNotNull sees here.
        String execptionMsg = String.valueOf(params.get("execptionMsg"));
        if (StrUtil.isNotNull(execptionMsg)) {
            return new ResultMsg("F", execptionMsg);
        }
        ResultEntity entity = (ResultEntity) netPlugin.doInvoke(request, response, params);
        // A map is returned here instead of a ResultMsg; doInvoke serializes either one, so the
        // client gets flag, msg and the ids entity.
        result.put("flag", String.valueOf(entity.getResult()));
        result.put("msg", String.valueOf(entity.getMessage()));
        result.put("ids", entity.getEntity());
        return result;
    }

    // Returns null to let the login go ahead, or a failure message that stops it.
    private ResultMsg checkRandCode(HttpServletRequest request, Map<String, String> params) {
        ResultMsg msg = null;
        // When the request has a randCodeMark attribute, the captcha is skipped. As above, a
        // missing attribute becomes the text null before the check.
        String ifRandCode = String.valueOf(request.getAttribute("randCodeMark"));
        if (ToolsUtil.isNotNull(ifRandCode)) {
            return null;// 放行
        }
        // 如果验证码启用的情况下，判断session需要，校验通过即失效
        String randCode = String.valueOf(request.getSession().getAttribute(
                "randCode"));
        // No code in the session means none was issued or it was already used.
        if (ToolsUtil.isNull(randCode)) {
            return new ResultMsg("F", "验证码已失效");
        }
        if (StrUtil.isNull(params.get("rand"))) {
            msg = new ResultMsg("F", "验证码不能为空");
            return msg;
        }
        // The entered code must match the stored one exactly, including letter case.
        if (!params.get("rand").equals(randCode)) {
            msg = new ResultMsg("F", "验证码错误");
            return msg;
        }
        // The code is removed only after a match, so each issued code can pass one login; a wrong
        // guess leaves it in place.
        request.getSession().removeAttribute("randCode");
        return msg;
    }

    // Restores the session login user from the SSO cookie when the session has none. Both the
    // current cookie and _uc.sso must be present.
    private void setLoginUser(HttpServletRequest request) {
        LoginUser loginUser = PBOSSOTools.getLoginUser(request);
        if (null == loginUser) {
            try {
                // 判断 SSOCOOKIE是否存在或无效
                String cookieValue = PassportHelper.getInstance().getCurrCookie(request);
                String value = PassportHelper.getInstance().getCurrCookie(request, "_uc.sso");
                if (StrUtil.isNotNull(cookieValue) && StrUtil.isNotNull(value)) {
                    loginUser = PBOSSOTools.getLoginUserFromUserCenterSso(cookieValue);
                    if (null != loginUser) {
                        request.getSession().setAttribute("loginUser", loginUser);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
