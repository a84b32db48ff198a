/*
 * Replies to text messages. Content equal to one entry of the menu_key setting gets a news reply
 * built from that entry's configuration keys. Anything else triggers a fixed-text sendMsg call and
 * a text reply that echoes the input in brackets.
 */
package com.norvevo.portal.weixin.service;

import com.norvevo.portal.weixin.core.common.LoadService;
import com.norvevo.portal.weixin.entity.BaseVo;
import com.norvevo.portal.weixin.entity.InfoVo;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvTextMsg;
import com.norvevo.portal.weixin.entity.send.WxSendMsg;
import com.norvevo.portal.weixin.entity.send.WxSendTextMsg;
import com.norvevo.tools.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class TextServiceImpl extends AbstractService{

	@Override
	public Object execute(BaseVo vo)throws Exception {
		WxRecvMsg wxRecvMsg = vo.getWxRecvMsg();
		WxRecvTextMsg textMsg = (WxRecvTextMsg)wxRecvMsg;
		WxSendMsg sendMsg = null;
		String menuKey = ConfigUtil.getInstance().findValueByKey("menu_key");
		// menu_key is a comma list; only a whole entry counts as a menu key.
		if((","+menuKey+",").indexOf(","+textMsg.getContent()+",") !=-1){
			List<InfoVo> list = new ArrayList<InfoVo>();
			list.add(getInfoVoFromProp(textMsg.getContent()));
			sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
			sendMsg = this.getInfos(list, sendMsg);
		}
		else{
			String content = "XX呼唤";
			String type = "all";
			String msgtype = "text";
			// This push runs before the reply is built, so if sendMsg throws, no echo reply is
			// returned.
			LoadService.getInstance().getTools().sendMsg("\"oExampleOpenId000000000000\"", content, type, msgtype);
			sendMsg = LoadService.getInstance().getTools().builderSendByRecv(wxRecvMsg);
			sendMsg = new WxSendTextMsg(sendMsg,"您输入的是["+textMsg.getContent()+"]信息吗?");
		}
		return sendMsg;
	}

}
