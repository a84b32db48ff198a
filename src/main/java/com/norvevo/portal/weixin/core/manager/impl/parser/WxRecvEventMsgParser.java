/*
 * Builds a WxRecvEventMsg from the common fields plus the Event and EventKey children; either one
 * is null when its element is absent.
 */
package com.norvevo.portal.weixin.core.manager.impl.parser;

import com.norvevo.portal.weixin.core.manager.impl.WxRecvMsgBaseParser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvEventMsg;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 事件推送：读取Event、EventKey
 */
public class WxRecvEventMsgParser extends WxRecvMsgBaseParser {

	@Override
	protected WxRecvEventMsg parser(Element root,WxRecvMsg msg) throws JDOMException {
		return new WxRecvEventMsg(msg, getElementText(root,"Event"), getElementText(root,"EventKey"));
	}

}
