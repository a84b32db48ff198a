/*
 * Builds replies for image messages, acting only when resMsg is pic; any other value leaves the
 * reply null. For pic it casts the message to WxRecvPicMsg and asks the "service_pic" service for
 * the reply. With no such service, it wraps a reply to the sender in a WxSendPicMsg with a fixed
 * id. Failures, such as a message that is not a WxRecvPicMsg, are logged and turned into a fixed
 * notice text.
 */
package com.norvevo.portal.weixin.core.manager.impl.send;

import com.norvevo.portal.common.util.EnumUtil;
import com.norvevo.portal.weixin.core.common.BaseService;
import com.norvevo.portal.weixin.core.common.LoadService;
import com.norvevo.portal.weixin.core.manager.ResMsgManager;
import com.norvevo.portal.weixin.entity.BaseVo;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvPicMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.portal.weixin.entity.send.WxSendPicMsg;
import com.norvevo.portal.weixin.entity.send.WxSendTextMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PicMsgManagerImpl implements ResMsgManager {
	private Logger log = LoggerFactory.getLogger(PicMsgManagerImpl.class);

	@SuppressWarnings("unchecked")
	@Override
	public WxSendMsg execute(EnumUtil.ResMsgEnum resMsg, WxRecvMsg wxRecvMsg) {
		WxSendMsg sendMsg = null;
		try{
			// A null resMsg throws here and also ends in the notice text.
			switch(resMsg){
			case pic:
				WxRecvPicMsg picMsg = (WxRecvPicMsg) wxRecvMsg;
				sendMsg = this.getWxSendPicMsg(picMsg);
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
	private WxSendMsg getWxSendPicMsg(WxRecvPicMsg wxRecvMsg) throws Exception{
		BaseService service = LoadService.getInstance().getBeans("service_pic");
		WxSendMsg sendMsg = null;
		if(null == service){
			sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
			sendMsg = new WxSendPicMsg(sendMsg,"200039057");
		}else{
			BaseVo vo = new BaseVo();
			vo.setWxRecvMsg(wxRecvMsg);
			sendMsg = (WxSendMsg) service.execute(vo);
		}
		return sendMsg;
	}
}
