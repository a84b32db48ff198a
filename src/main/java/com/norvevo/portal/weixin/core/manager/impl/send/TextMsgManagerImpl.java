/*
 * Builds replies for text and event messages by dispatching on resMsg: text goes to
 * getWxSendTextMsg, event to getWxSendNewsMsg, and any other value returns null. Each helper
 * prefers a service from LoadService ("service_text" or "service_news") and otherwise builds a
 * built-in reply. Exceptions from either branch, including a null resMsg or a failed cast, are
 * logged and replaced by a fixed notice text to the sender.
 */
package com.norvevo.portal.weixin.core.manager.impl.send;

import com.norvevo.portal.common.util.EnumUtil;
import com.norvevo.portal.weixin.core.common.BaseService;
import com.norvevo.portal.weixin.core.common.LoadService;
import com.norvevo.portal.weixin.core.manager.ResMsgManager;
import com.norvevo.portal.weixin.entity.BaseVo;
import com.norvevo.portal.weixin.entity.recv.WxRecvEventMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvTextMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.portal.weixin.entity.send.WxSendNewsMsg;
import com.norvevo.portal.weixin.entity.send.WxSendTextMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextMsgManagerImpl implements ResMsgManager {
	private Logger log = LoggerFactory.getLogger(TextMsgManagerImpl.class);

	@SuppressWarnings("unchecked")
	@Override
	public WxSendMsg execute(EnumUtil.ResMsgEnum resMsg, WxRecvMsg wxRecvMsg) {
		WxSendMsg sendMsg = null;
		try{
			switch(resMsg){
			case text:
				sendMsg =  this.getWxSendTextMsg(wxRecvMsg);
				break;
			case event:
				WxRecvEventMsg eventMsg = (WxRecvEventMsg) wxRecvMsg;
				sendMsg = this.getWxSendNewsMsg(eventMsg);
				break;
			default:
				break;
			}
		}catch(Exception e){
			sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
			sendMsg = new WxSendTextMsg(sendMsg,"请您稍后关注，版本更新中...");
			log.error("异常",e);
		}
		return sendMsg;
	}
	
	@SuppressWarnings("rawtypes")
	private WxSendMsg getWxSendTextMsg(WxRecvMsg wxRecvMsg) throws Exception{
		BaseService service = LoadService.getInstance().getBeans("service_text");
		WxSendMsg sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
		if(null == service){
			// Echo fallback: a received text "hi" gets the reply text 您发的内容是：hi. The cast means a
			// non-text message here fails and ends in the notice text.
			sendMsg = new WxSendTextMsg(sendMsg,"您发的内容是："+((WxRecvTextMsg)wxRecvMsg).getContent());
		}else
		{
			BaseVo vo = new BaseVo();
			vo.setWxRecvMsg(wxRecvMsg);
			sendMsg = (WxSendMsg) service.execute(vo);
		}
		return sendMsg;
	}

	@SuppressWarnings("rawtypes")
	private WxSendMsg getWxSendNewsMsg(WxRecvMsg wxRecvMsg) throws Exception{
		// Built before the lookup so the fallback news item has an addressed reply to wrap; when
		// the service exists this object is discarded.
		WxSendMsg sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
		BaseService service = LoadService.getInstance().getBeans("service_news");
		if(null == service){
			// With no service_news, the reply is a news message holding one fixed article item.
			WxSendNewsMsg news = new WxSendNewsMsg(sendMsg);
			news.addItem("软件服务", "信息系统建设服务", "http://www.portal.example/images/gb/fw_img01.png", "http://www.portal.example/article/fw/hxfw/");
			return news;
		}
		BaseVo vo = new BaseVo();
		vo.setWxRecvMsg(wxRecvMsg);
		sendMsg = (WxSendMsg) service.execute(vo);
		return sendMsg;
	}
}
