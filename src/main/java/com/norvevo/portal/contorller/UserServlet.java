/*
 * Handles user account requests, picking an action from the "doCode" parameter: login,
 * registration, profile edit, password recovery and change, logout, code sending and a
 * single-sign-on redirect. Most actions check a verification code kept in the session, then pass
 * the parameter map to the "uct" plugin from PortalPubFactory and write its ResultMsg back as
 * JSON. sendRegCodeNumber stores "mailCode", "reg_username" and "sendTime" in the session.
 * checkEmailCode compares against those values, and the regUserMailCode branch clears them after a
 * successful registration. setUserPwd and gotoIndex forward or redirect instead of building a JSON
 * message.
 */
package com.norvevo.portal.contorller;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.portal.common.enums.UserMethodEnum;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.portal.service.SendEmailServiceImpl;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * < User 操作请求转发 >
 *
 */
public class UserServlet extends BaseHttpServlet {
    private Logger log = LoggerFactory.getLogger(UserServlet.class);

    /**
     * 请求转发
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doInvoke(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String doCode = request.getParameter("doCode");
        // Stays empty when a branch yields no message. The SetUserPwd, toIndex and default cases
        // never set it, so outputJson still receives an empty string after a forward or redirect.
        String result = "";
        Map<String, String> params = getParameterMap(request);
        ResultMsg msg = null;
        // Each case that calls the plugin passes the whole parameter map, so the plugin works from
        // the same parameters as this dispatch.
        switch (UserMethodEnum.getName(doCode)) {
            case loginNoCode://登录不需要验证码
                msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case login://登陆验证
                // setLoginUser runs before getSessionUser so an existing login is visible. When a
                // user is already present, the code check and plugin call are skipped and a
                // success message is returned directly.
                setLoginUser(request);
                if (ToolsUtil.isEmpty(getSessionUser(request))) {
                    // checkRandCode returns null when the code matches, so a non-null message is
                    // the failure reply and break skips the plugin call.
                    msg = checkRandCode(request, params);
                    if (null != msg) {
                        result = JSONObject.fromObject(msg).toString();
                        break;
                    }
                    msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                    if (null != msg) {
                        result = JSONObject.fromObject(msg).toString();
                    }
                } else {
                    msg = new ResultMsg("T", "登陆成功");
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case regUser://注册新用户
                msg = checkRandCode(request, params);//验证码监测
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                    break;
                }
                msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case regUserMailCode://注册新用户---邮件验证
                String mail_start = ConfigUtil.getInstance().findValueByKey("mail_start");//系统邮件服务启用标记
                // Only the exact value "T" turns on email-code checking. With any other value, or
                // none, registration goes straight to the plugin with no code check.
                if ("T".equals(mail_start)) {//检查 邮件 验证码
                    msg = checkEmailCode(request, params);
                    // checkEmailCode always returns a message, so its flag can be read directly.
                    // On "F" that failure message becomes the reply and the plugin is not called.
                    if ("T".equals(msg.getFlag())) {
                        msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                        if (null != msg && "T".equals(msg.getFlag())) {//验证码用后即失效
                            // Clearing both attributes after a successful registration makes the
                            // code single-use. It also resets the resend timer, so a new code can
                            // be requested at once.
                            request.getSession().removeAttribute("mailCode");
                            request.getSession().removeAttribute("sendTime");
                        }
                    }
                } else {
                    msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                }
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case editUser://修改 User
                msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case FindPwd://找回密码
                msg = checkRandCode(request, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                    break;
                }
                msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case editPwd://修改密码
                msg = checkRandCode(request, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                    break;
                }
                msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case SetUserPwd://跳转 设置密码中间业务处理
                // Writes its own forward or redirect, so msg stays null here.
                setUserPwd(request, response, params);
                break;
            case logout://退出登录
                msg = (ResultMsg) PortalPubFactory.getInstance().getPlugin("uct").doInvoke(request, response, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case sendPwd://发送验证码
                msg = sendRegCodeNumber(request, response, params);
                if (null != msg) {
                    result = JSONObject.fromObject(msg).toString();
                }
                break;
            case toIndex://单点登录跳转处理
                gotoIndex(request, response);
                break;
            default:
                break;
        }
        // Runs for every case, including those that already redirected.
        outputJson(result, response);
    }

    /**
     * 发送验证码邮件
     *
     * @param request
     * @param response
     * @param params
     * @return
     */
    private ResultMsg sendRegCodeNumber(HttpServletRequest request, HttpServletResponse response,
                                        Map<String, String> params) {
        // This default failure is returned when sending fails, and when sendType names a channel
        // other than "mail", since no other channel is handled.
        ResultMsg msg = new ResultMsg("F", "验证码发送失败");
        long sendTime = System.currentTimeMillis();
        // A missing sendType is treated as "mail".
        String msgType = StrUtil.doNull(request.getParameter("sendType"), "mail");
        String mail_start = ConfigUtil.getInstance().findValueByKey("mail_start");
        if (!"T".equals(mail_start)) {//验证码信息发送业务关闭
            msg = new ResultMsg("F", "服务端已停用发送邮件通知业务");
            return msg;
        }
        if ("mail".equalsIgnoreCase(msgType)) {//邮箱发送
            // Holds the millisecond timestamp of this session's last successful send, with "0"
            // given to doNull as the fallback.
            String times = StrUtil.doNull(String.valueOf(request.getSession().getAttribute("sendTime")), "0");//记录读取记录
            long sendTimeUp = Long.valueOf(times);
            // 15 minutes is 900000 ms. If the last send was at T, a request at T+600000 is refused
            // because 600000 is not greater than 900000. A request at T+900001 sends a new code.
            long sendInterval = 15 * 60 * 1000;//邮箱发送延时时间
            if (sendTime - sendTimeUp > sendInterval) {
                // A six-digit random code. It is stored in the session only if the mail goes out.
                String codeNumber = PortalPubFactory.getRandomNumber(6);
                Map<String, String> sendMap = new HashMap<>();
                String userEmail = params.get("email");
                log.info("正在给[" + userEmail + "]发送邮箱验证码...");
                sendMap.put("userEmail", userEmail);
                sendMap.put("content", codeNumber);
                sendMap.put("title", ConfigUtil.getInstance().findValueByKey("mail.title.code.number"));
                sendMap.put("tempName", "mailCodeNumber.inc");
                sendMap.put("emailPwd", ConfigUtil.getInstance().findValueByKey("mail_pwd"));
                sendMap.put("host", ConfigUtil.getInstance().findValueByKey("mail_host"));
                sendMap.put("from", ConfigUtil.getInstance().findValueByKey("mail_user"));
                sendMap.put("protocol", ConfigUtil.getInstance().findValueByKey("mail.protocol"));
                sendMap.put("platformName", ConfigUtil.getInstance().findValueByKey("mail.platform.name"));
                // 日志中不输出邮箱密码和验证码
                Map<String, String> logMap = new HashMap<>(sendMap);
                logMap.remove("emailPwd");
                logMap.remove("content");
                log.info("发送内容：" + logMap);
                // A new SendEmailServiceImpl is registered under "findPwdEmail" on every send and
                // fetched back under that key for the actual sending.
                PortalPubFactory.getInstance().setSends("findPwdEmail", new SendEmailServiceImpl());//邮件发送服务类初始化
                boolean mark = PortalPubFactory.getInstance().getSends("findPwdEmail").sendMessage(sendMap);
                log.info("发送结果：" + mark);
                // The session is updated only when sending succeeds. A failed send keeps the
                // previous code and timestamp and does not start the 15-minute wait.
                if (mark) {
                    msg = new ResultMsg("T", "验证码发送成功，请登录您的邮箱获取验证码");
                    // Records the address the code went to, which checkEmailCode compares against
                    // the submitted "email".
                    request.getSession().setAttribute("reg_username", userEmail);
                    request.getSession().setAttribute("mailCode", codeNumber);
                    request.getSession().setAttribute("sendTime", sendTime);
                }
            } else {
                // Inside the waiting interval the flag is "F", even though the text says an
                // earlier code was sent.
                msg = new ResultMsg("F", "验证码已发送成功，请登录您的邮箱获取验证码");
            }
        }
        //手机短信暂不考虑
        return msg;
    }

    /**
     * 邮件验证码验证
     *
     * @param request
     * @param params
     * @return
     */
    private ResultMsg checkEmailCode(HttpServletRequest request, Map<String, String> params) {
        // Starts as success; only an empty code or a mismatch replaces it.
        ResultMsg msg = new ResultMsg("T", "验证成功");
        if (StrUtil.isNull(params.get("emailCode"))) {//为空
            msg = new ResultMsg("F", "验证码不能为空");
            return msg;
        }
        String randCode = String.valueOf(request.getSession().getAttribute("mailCode"));//随机验证码
        String mailTo = String.valueOf(request.getSession().getAttribute("reg_username"));//验证码发往的邮箱
        // Both the code and the email must equal what was stored at send time, so a code sent to
        // one address is rejected for another.
        if (!params.get("emailCode").equals(randCode) || !mailTo.equals(params.get("email"))) {//验证码或邮箱不一致
            msg = new ResultMsg("F", "验证码错误");
            return msg;
        }
        return msg;
    }

    /**
     * 验证码验证
     *
     * @param request
     * @param params
     * @return
     */
    private ResultMsg checkRandCode(HttpServletRequest request, Map<String, String> params) {
        // Null means the check passed; callers treat any returned message as a failure.
        ResultMsg msg = null;
        if (StrUtil.isNull(params.get("rand"))) {//为空
            msg = new ResultMsg("F", "验证码不能为空");
            return msg;
        }
        String randCode = String.valueOf(request.getSession().getAttribute("randCode"));//随机验证码
        // A missing session code becomes the string "null" through String.valueOf, which an
        // ordinary submitted code does not equal.
        if (!params.get("rand").equals(randCode)) {//验证码不一致
            msg = new ResultMsg("F", "验证码错误");
            return msg;
        }
        // Removed only after a match, so a correct code works once and a wrong guess leaves the
        // stored code in place.
        request.getSession().removeAttribute("randCode");//校验通过即失效
        return msg;
    }

    /**
     * 跳转设置密码页
     *
     * @param request
     * @param response
     * @param params
     * @throws ServletException
     * @throws IOException
     */
    private void setUserPwd(HttpServletRequest request, HttpServletResponse response, Map<String, String> params) throws ServletException, IOException {
        // Without "rand" the user is sent to the application root.
        if (ToolsUtil.isNull(params.get("rand"))) {
            response.sendRedirect(request.getContextPath());
            return;
        }
        long toDay = System.currentTimeMillis();
        String encryKey = params.get("rand");//encryKey
        // "rand" is read as a millisecond timestamp. A non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        long randL = Long.valueOf(encryKey);
        long cha = toDay - randL;
        // The link stays valid for 24 hours (86400000 ms). For rand = T opened at T+3600000, cha
        // is 3600000, so the page is shown. A timestamp in the future gives cha <= 0 and
        // redirects.
        if (cha <= 1000 * 60 * 60 * 24 && cha > 0) {
            // The "e" and "u" parameters carry the email and account name encrypted with DesUtils.
            String email1 = DesUtils.getInstance().decrypt(params.get("e"));
            String userEname = DesUtils.getInstance().decrypt(params.get("u"));
            request.setAttribute("userEname", userEname);
            request.setAttribute("userEmail", email1);
            request.getSession().setAttribute("pwdUserEname", userEname);//此帐号可不凭旧密码重设密码
            // Forwarding rather than redirecting keeps the two request attributes available to the
            // target page.
            request.getRequestDispatcher("doSendPage?toPage=" + "res002").forward(request, response);
            return;
        }
        response.sendRedirect(request.getContextPath());
    }

    /**
     * 单点登录默认跳转
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void gotoIndex(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getContextPath();
        // Absolute base URL of this application: scheme, server name, port and context path.
        String csetUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + path;
        String gotoURL = request.getParameter("go");
        // A missing "go" falls back to the base URL. A value starting with the context path is
        // made absolute by prefixing scheme, host and port. Any other value is used as given.
        if (StrUtil.isNull(gotoURL)) {
            gotoURL = csetUrl;
        } else {
            if (gotoURL.startsWith(path)) {
                gotoURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + gotoURL;
            }
        }
        String login_url = ConfigUtil.getInstance().findValueByKey("uct_server");
        // A session without "tokenId" yields the string "null" here, and that string is both
        // hashed and sent.
        String tokenId = String.valueOf(request.getSession().getAttribute("tokenId"));//token值
        String reqParams = "";
        if ("T".equals(ConfigUtil.getInstance().findValueByKey("is_url_params"))) {
            // Copies the request's parameters except doCode and go. isNov then picks between the
            // raw string and the "?"-prefixed form.
            reqParams = PassportHelper.getInstance().getReqParams(request, "doCode,go");
            reqParams = PassportHelper.getInstance().isNov(reqParams, reqParams, "?" + reqParams);
        }
        // Five values feed the digest, including the fixed string "portalvendor", which is never
        // sent in the URL.
        ArrayList<String> lst = new ArrayList<String>();
        StringBuffer tokenUrl = new StringBuffer();
        lst.add(login_url);
        lst.add(tokenId);
        lst.add(gotoURL + reqParams);
        lst.add("portalvendor");
        lst.add(csetUrl);
        // Sorting first makes the digest independent of the order the values were added.
        Collections.sort(lst);
        String sha1Rtn = PassportHelper.getInstance().SHA1(lst);
        String login_pass = ConfigUtil.getInstance().findValueByKey("login.pass");
        // With login.pass "T", the redirect carries the digest as ptlang plus tokenId, go and
        // cset. Otherwise it goes to the bare uct_server address.
        if ("T".equals(login_pass)) {
            tokenUrl.append(login_url);
            tokenUrl.append("?");
            tokenUrl.append("ptlang=" + sha1Rtn);
            tokenUrl.append("&");
            tokenUrl.append("tokenId=" + tokenId);
            tokenUrl.append("&");
            // Encodes exactly the gotoURL + reqParams value that was hashed, so the sent value
            // matches the digest input.
            tokenUrl.append("go=" + URLEncoder.encode(gotoURL + reqParams, "UTF-8"));
            tokenUrl.append("&");
            tokenUrl.append("cset=" + URLEncoder.encode(csetUrl, "UTF-8"));
        } else {
            tokenUrl.append(login_url);
        }
        response.sendRedirect(tokenUrl.toString());
    }
}
