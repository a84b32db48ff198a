/*
 * Reads no child elements beyond the common ones, so the WxRecvLinkMsg carries only the four
 * shared fields.
 */
package com.norvevo.portal.weixin.core.manager.impl.parser;

import com.norvevo.portal.weixin.core.manager.impl.WxRecvMsgBaseParser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvLinkMsg;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 链接消息
 */
public class WxRecvLinkMsgParser extends WxRecvMsgBaseParser {

	@Override
	protected WxRecvLinkMsg parser(Element root,WxRecvMsg msg) throws JDOMException {
		return new WxRecvLinkMsg(msg);
	}

}
