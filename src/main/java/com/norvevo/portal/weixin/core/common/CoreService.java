/*
 * Turns one incoming WeChat message into its reply. processRequest makes sure LoadService has
 * loaded its services, parses the request body into a typed message, builds a default reply from
 * it, then picks a ResMsgManager from BeanFactory by name and a ResMsgEnum by message type, text
 * content or event. Location messages and location events return that default reply unchanged.
 */
package com.norvevo.portal.weixin.core.common;

import com.norvevo.portal.common.util.EnumUtil;
import com.norvevo.portal.weixin.core.manager.BeanFactory;
import com.norvevo.portal.weixin.core.manager.ResMsgManager;
import com.norvevo.portal.weixin.entity.recv.WxRecvEventMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvGeoMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvPicMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvTextMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvVideoMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvVoiceMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.portal.weixin.entity.send.WxSendTextMsg;
import com.norvevo.tools.ConfigUtil;

import javax.servlet.http.HttpServletRequest;

public class CoreService {
    public WxSendMsg processRequest(HttpServletRequest request) throws  Exception {
        // Runs on every request; init creates each configured class again, but setBeans keeps the
        // first instance registered under a key.
        LoadService.getInstance().init();
        WxRecvMsg msg = LoadService.getInstance().getTools().recv(request.getInputStream());
        WxSendMsg sendMsg = LoadService.getInstance().getTools().builderSendByRecv(msg);
        ResMsgManager resMsgManager = null;
        if (msg instanceof WxRecvTextMsg) {
            sendMsg = textMsgService(msg,sendMsg);
        } else if (msg instanceof WxRecvVoiceMsg) {
            // A voice-class message whose msgType is "music" gets the music reply; any other gets
            // the voice reply.
            if ("music".equalsIgnoreCase(msg.getMsgType())) {
                resMsgManager = BeanFactory.getInstance().getBeans("orther");
                sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.music, msg);
            } else {
                resMsgManager = BeanFactory.getInstance().getBeans("orther");
                sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.voice, msg);
            }
        } else if (msg instanceof WxRecvPicMsg) {
            resMsgManager = BeanFactory.getInstance().getBeans("pic");
            sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.pic, msg);
        } else if (msg instanceof WxRecvEventMsg) {
            sendMsg = eventMsgService(msg, sendMsg);
        } else if (msg instanceof WxRecvGeoMsg) {
            // location messages keep the default reply
        } else if (msg instanceof WxRecvVideoMsg) {
            resMsgManager = BeanFactory.getInstance().getBeans("orther");
            sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.video, msg);
        } else {
            resMsgManager = BeanFactory.getInstance().getBeans("orther");
            sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.orther, msg);
        }
        return sendMsg;
    }

    private WxSendMsg textMsgService(WxRecvMsg msg,WxSendMsg sendMsg){
        ResMsgManager resMsgManager = null;
        WxRecvTextMsg recvMsg = (WxRecvTextMsg) msg;
        resMsgManager = BeanFactory.getInstance().getBeans("text");
        // The enum constant is chosen from the text the user sent, so the reply depends on the
        // content itself.
        sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.getTextMsg(recvMsg.getContent()), msg);
        return sendMsg;
    }

    /**
     * Unsubscribe and unknown events get a fixed text built on the default reply; the other
     * handled events go through a ResMsgManager.
     */
    private WxSendMsg eventMsgService(WxRecvMsg msg,WxSendMsg sendMsg){
        ResMsgManager resMsgManager = null;
        WxRecvEventMsg recvMsg = (WxRecvEventMsg) msg;
        String event = recvMsg.getEvent();
        if ("subscribe".equalsIgnoreCase(event)) {
            resMsgManager = BeanFactory.getInstance().getBeans("text");
            sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.event, msg);
        } else if ("unsubscribe".equalsIgnoreCase(event)) {
            sendMsg = new WxSendTextMsg(sendMsg, "谢谢您对我们长期以来的支持，希望您能继续关注我们。");
        } else if ("CLICK".equalsIgnoreCase(event)) {
            // menu_key is searched as one lowercased string, so a key matches anywhere inside it:
            // with menu_key "Help,News" and event key "news", "help,news".indexOf("news") is 5 and
            // the text manager answers.
            String keys = ConfigUtil.getInstance().findValueByKey("menu_key").toLowerCase();
            String eventKey = recvMsg.getEventKey();
            if (keys.indexOf(eventKey.toLowerCase()) != -1) {
                resMsgManager = BeanFactory.getInstance().getBeans("text");
                sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.event, msg);
            } else {
                resMsgManager = BeanFactory.getInstance().getBeans("orther");
                sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.orther, msg);
            }
        } else if ("LOCATION".equalsIgnoreCase(event)) {
            // location events keep the default reply
        } else if ("VIEW".equalsIgnoreCase(event)) {
            resMsgManager = BeanFactory.getInstance().getBeans("event");
            sendMsg = resMsgManager.execute(EnumUtil.ResMsgEnum.event, msg);
        } else {
            sendMsg = new WxSendTextMsg(sendMsg, "无法识别的事件消息");
        }
        return sendMsg;
    }
}
