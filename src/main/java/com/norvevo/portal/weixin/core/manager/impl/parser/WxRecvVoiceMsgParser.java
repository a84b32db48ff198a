/*
 * Parses received voice messages, and music ones too per BeanFactory, by reading MediaId and
 * Format from root and wrapping them with the common fields in a WxRecvVoiceMsg.
 */
package com.norvevo.portal.weixin.core.manager.impl.parser;

import com.norvevo.portal.weixin.core.manager.impl.WxRecvMsgBaseParser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvVoiceMsg;

import org.jdom.Element;
import org.jdom.JDOMException;

public class WxRecvVoiceMsgParser extends WxRecvMsgBaseParser {

	@Override
	protected WxRecvVoiceMsg parser(Element root,WxRecvMsg msg) throws JDOMException {
		String MediaId = getElementText(root,"MediaId");
		String Format = getElementText(root,"Format");
		return new WxRecvVoiceMsg(msg, MediaId, Format);
	}

}
