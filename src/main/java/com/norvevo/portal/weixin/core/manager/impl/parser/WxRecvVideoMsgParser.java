/*
 * Parses a received video message: the base parser supplies root and the common message, and this
 * adds the MediaId and ThumbMediaId child texts of root into a WxRecvVideoMsg.
 */
package com.norvevo.portal.weixin.core.manager.impl.parser;

import com.norvevo.portal.weixin.core.manager.impl.WxRecvMsgBaseParser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvVideoMsg;

import org.jdom.Element;
import org.jdom.JDOMException;

public class WxRecvVideoMsgParser extends WxRecvMsgBaseParser {

	@Override
	protected WxRecvVideoMsg parser(Element root,WxRecvMsg msg) throws JDOMException {
		String MediaId = getElementText(root,"MediaId");
		String ThumbMediaId = getElementText(root,"ThumbMediaId");
		return new WxRecvVideoMsg(msg, MediaId, ThumbMediaId);
	}

}
