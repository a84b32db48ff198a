/*
 * Answers messages registered under the "orther" key the same way event replies are built: the
 * "service_orther" service, if present, gets the received message inside a BaseVo, and its result
 * is cast to the reply. resMsg is ignored. On any exception the reply becomes a fixed notice text
 * to the sender and the error is logged; unlike the event handler, the no-service path logs
 * nothing.
 */
package com.norvevo.portal.weixin.core.manager.impl.send;

import com.norvevo.portal.common.util.EnumUtil;
import com.norvevo.portal.weixin.core.common.BaseService;
import com.norvevo.portal.weixin.core.common.LoadService;
import com.norvevo.portal.weixin.core.manager.ResMsgManager;
import com.norvevo.portal.weixin.entity.BaseVo;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.portal.weixin.entity.send.WxSendTextMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrtherMsgManagerImpl implements ResMsgManager {
	private Logger log = LoggerFactory.getLogger(OrtherMsgManagerImpl.class);
	
	@Override
	public WxSendMsg execute(EnumUtil.ResMsgEnum resMsg, WxRecvMsg wxRecvMsg) {
		WxSendMsg sendMsg = null;
		try{
			@SuppressWarnings("rawtypes")
			BaseService service = LoadService.getInstance().getBeans("service_orther");
			// With no service_orther, the reply is a bare WxSendMsg to the sender, with the received
			// MsgType and no content.
			if(null  == service)
			{
				sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
				sendMsg.setMsgType(wxRecvMsg.getMsgType());
				//不处理
			}else
			{
				BaseVo vo = new BaseVo();
				vo.setWxRecvMsg(wxRecvMsg);
				sendMsg = (WxSendMsg) service.execute(vo);
			}
		}catch(Exception e)
		{
			sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
			sendMsg = new WxSendTextMsg(sendMsg,"请您稍后关注，版本更新中...");
			log.error("异常",e);
		}
		return sendMsg;
	}
}
