/*
 * Builds a WxRecvTextMsg from the common fields plus the Content child, which is null when that
 * element is absent.
 */
package com.norvevo.portal.weixin.core.manager.impl.parser;

import com.norvevo.portal.weixin.core.manager.impl.WxRecvMsgBaseParser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvTextMsg;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 文本消息：读取Content
 */
public class WxRecvTextMsgParser extends WxRecvMsgBaseParser {

	@Override
	protected WxRecvTextMsg parser(Element root,WxRecvMsg msg) throws JDOMException {
		return new WxRecvTextMsg(msg, getElementText(root,"Content"));
	}

}
