package com.norvevo.portal.contorller.bank;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.portal.common.restfull.RequestMapping;
import com.norvevo.portal.common.restfull.ResultFullAnntation;
import com.norvevo.portal.common.restfull.SupperAction;
import com.norvevo.portal.common.util.PortalPubFactory;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * The urlPatterns value sends every path under /bank/ here, so the operation to run comes from the
 * doCode parameter, not from the path.
 */
@ResultFullAnntation(name = "bankAction", urlPatterns = "/bank/*")
public class BankAction extends SupperAction {

    /**
     * Order matters: the login check runs before any lookup, so an anonymous caller never reaches
     * a handler, even with a valid doCode.
     */
    @Override
    protected void doInvoke(HttpServletRequest request, HttpServletResponse response, String methodType)
            throws Exception {
        // A missing doCode gives null here; it is still passed to the lookup, which then finds no
        // handler and leads to the error page.
        String doCode = request.getParameter("doCode");

        LoginUser loginUser = PBOSSOTools.getLoginUser(request);

        // When there is no login user, the caller is sent to the login page and the method returns
        // at once, so nothing else is written to the response.
        if (ToolsUtil.isEmpty(loginUser)) {
            gotoLogin(request, response, "");
            return;
        }

        // The inherited five-argument overload is given this class, the HTTP method type and the
        // code, and a null result means no handler matches.
        Method method = doInvoke(getClass(), request, response, methodType, doCode);

        if (null != method) {
            // The handler is called with exactly the request and response, so every handler must
            // take just those two parameters; an exception it throws reaches the caller wrapped in
            // InvocationTargetException.
            Object obj = method.invoke(this, request, response);
            // An empty or null result writes no body at all, leaving the response to whatever the
            // handler itself produced.
            if (!ToolsUtil.isEmpty(obj)) {
                JSONObject json = JSONObject.fromObject(obj);
                // The callback parameter is passed through as given, so it is null when the client
                // sends none.
                outputJson(json.toString(), response, request.getParameter("callback"));
            }
        } else {
            // Reached only after a successful login, when no handler matches the code and method
            // type.
            gotoErrorPage(request, response, "");
        }
    }

    /**
     * Each handler's annotation value equals its method name and uses method "post". To add an
     * operation, add another method of this form whose value is the new doCode.
     */
    @RequestMapping(value = "BANK_CNP_T000001", method = "post")
    protected ResultMsg BANK_CNP_T000001(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The whole parameter map is forwarded unfiltered, so the plugin alone decides which keys
        // the operation needs.
        Map<String, String> params = getParameterMap(request);
        // The plugin is fetched again on every call, and its result is cast to ResultMsg: any
        // other type throws ClassCastException, while a null result passes the cast and leads to
        // no output.
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_T000002", method = "post")
    protected ResultMsg BANK_CNP_T000002(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_T000003", method = "post")
    protected ResultMsg BANK_CNP_T000003(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_T000008", method = "post")
    protected ResultMsg BANK_CNP_T000008(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_T000011", method = "post")
    protected ResultMsg BANK_CNP_T000011(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_T000017", method = "post")
    protected ResultMsg BANK_CNP_T000017(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_T000022", method = "post")
    protected ResultMsg BANK_CNP_T000022(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }
    
    @RequestMapping(value = "BANK_CNP_T000025", method = "post")
    protected ResultMsg BANK_CNP_T000025(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    /**
     * This handler has the same body as the T-coded ones above, so its code differs from theirs
     * only in the value the plugin receives.
     */
    @RequestMapping(value = "BANK_CNP_N000004", method = "post")
    protected ResultMsg BANK_CNP_N000004(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    /**
     * The Q-coded handlers below run the same delegation; any difference between operations lies
     * in the plugin, not in this class.
     */
    @RequestMapping(value = "BANK_CNP_Q000001", method = "post")
    protected ResultMsg BANK_CNP_Q000001(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_Q000002", method = "post")
    protected ResultMsg BANK_CNP_Q000002(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_Q000003", method = "post")
    protected ResultMsg BANK_CNP_Q000003(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_Q000005", method = "post")
    protected ResultMsg BANK_CNP_Q000005(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_Q000006", method = "post")
    protected ResultMsg BANK_CNP_Q000006(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_Q000007", method = "post")
    protected ResultMsg BANK_CNP_Q000007(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_F000001", method = "post")
    protected ResultMsg BANK_CNP_F000001(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    /**
     * A code made of words rather than digits is routed in the same way, since only the exact
     * match of doCode to the annotation value counts.
     */
    @RequestMapping(value = "BANK_CNP_FundBala", method = "post")
    protected ResultMsg BANK_CNP_FundBala(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    @RequestMapping(value = "BANK_CNP_BalaChg", method = "post")
    protected ResultMsg BANK_CNP_BalaChg(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

    /**
     * Last handler of the list; like every other, it returns whatever the "bank" plugin produces
     * for the forwarded parameters.
     */
    @RequestMapping(value = "BANK_CNP_DZ", method = "post")
    protected ResultMsg BANK_CNP_DZ(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, String> params = getParameterMap(request);
        return (ResultMsg) PortalPubFactory.getInstance().getPlugin("bank").doInvoke(request, response, params);
    }

}
