/*
 * Serves the WeChat callback endpoint: GET answers the server-verification handshake and POST
 * turns each pushed message into a reply built by CoreService and written by WeiXinTools.
 */
package com.norvevo.portal.weixin.action;

import com.norvevo.portal.weixin.core.common.LoadService;
import com.norvevo.portal.weixin.core.manager.BeanFactory;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.tools.StrUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinAction  extends HttpServlet {
    protected Logger log = LoggerFactory.getLogger(this.getClass().getName());


    @Override
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException, IOException {
        String signature = request.getParameter("signature");
        String timestamp = request.getParameter("timestamp");
        String nonce = request.getParameter("nonce");
        //echostr=ok
        String echostr = StrUtil.doNull(request.getParameter("echostr"), "ok");
        log.info("signature-->"+signature);
        log.info("timestamp-->"+timestamp);
        log.info("nonce-->"+nonce);
        log.info("echostr-->"+echostr);
        // When timestamp, nonce or signature is absent, or access rejects the signature, the
        // method returns without writing, leaving an empty body.
        if (null != timestamp && null != nonce && null != signature && null != echostr) {
            if (LoadService.getInstance().getTools().access(signature, timestamp, nonce)) {
                log.info("response-->"+echostr);
                // Echoing echostr back unchanged is how the platform confirms the endpoint during
                // verification.
                response.getWriter().write(echostr);
                return;
            }
            return;
        }
    }

    @Override
    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response) throws ServletException, IOException {
        // Any failure while parsing, dispatching or writing is only printed, so the reply body may
        // be empty or partly written.
        try {
            WxSendMsg sendMsg = BeanFactory.getInstance().getCoreService().processRequest(request);
            LoadService.getInstance().getTools().send(sendMsg, response.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
