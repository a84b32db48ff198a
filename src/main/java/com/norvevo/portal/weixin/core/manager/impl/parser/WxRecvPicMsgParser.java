/*
 * Builds a WxRecvPicMsg from the common fields plus the PicUrl and MediaId children; each is null
 * when its element is absent.
 */
package com.norvevo.portal.weixin.core.manager.impl.parser;

import com.norvevo.portal.weixin.core.manager.impl.WxRecvMsgBaseParser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvPicMsg;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 图片消息：读取PicUrl、MediaId
 */
public class WxRecvPicMsgParser extends WxRecvMsgBaseParser {

	@Override
	protected WxRecvPicMsg parser(Element root,WxRecvMsg msg) throws JDOMException {
		return new WxRecvPicMsg(msg, getElementText(root,"PicUrl"), getElementText(root,"MediaId"));
	}

}
