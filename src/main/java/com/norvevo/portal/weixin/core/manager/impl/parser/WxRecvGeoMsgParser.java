/*
 * Reads no child elements beyond the common ones, so the WxRecvGeoMsg carries only the four shared
 * fields.
 */
package com.norvevo.portal.weixin.core.manager.impl.parser;

import com.norvevo.portal.weixin.core.manager.impl.WxRecvMsgBaseParser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;
import com.norvevo.portal.weixin.entity.recv.WxRecvGeoMsg;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 地理位置消息
 */
public class WxRecvGeoMsgParser extends WxRecvMsgBaseParser {

	@Override
	protected WxRecvGeoMsg parser(Element root,WxRecvMsg msg) throws JDOMException {
		return new WxRecvGeoMsg(msg);
	}

}
