/*
 * Answers subscribe events with a news reply built from the subscribe configuration keys. Any
 * other event still gets a reply, holding only the fallback notice, because the list stays empty.
 */
package com.norvevo.portal.weixin.service;

import com.norvevo.portal.weixin.core.common.LoadService;
import com.norvevo.portal.weixin.entity.BaseVo;
import com.norvevo.portal.weixin.entity.InfoVo;
import com.norvevo.portal.weixin.entity.recv.WxRecvEventMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;

import java.util.ArrayList;
import java.util.List;

public class NewsServiceImpl extends AbstractService{

	@Override
	public Object execute(BaseVo vo)throws Exception{
		WxRecvMsg wxRecvMsg = vo.getWxRecvMsg();
		// The cast assumes this service only receives event messages; any other message type
		// throws ClassCastException here.
		WxRecvEventMsg event = (WxRecvEventMsg) wxRecvMsg;
		WxSendMsg sendMsg = null;
		List<InfoVo> list = new ArrayList<InfoVo>();
		if ("subscribe".equalsIgnoreCase(event.getEvent()) || "subscribe".equals(event.getEventKey())) {
			list.add(getInfoVoFromProp("subscribe"));
		}
		sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
		sendMsg = this.getInfos(list, sendMsg);
		return sendMsg;
	}
}
