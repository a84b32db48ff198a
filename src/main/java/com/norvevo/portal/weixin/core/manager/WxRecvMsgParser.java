/*
 * Contract for turning a received JDOM document into a WxRecvMsg, one implementation per message
 * type.
 */
package com.norvevo.portal.weixin.core.manager;

import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;

import org.jdom.Document;
import org.jdom.JDOMException;

public interface WxRecvMsgParser {
	/**
	 * @param doc 待解析信息
	 * @return 返回一个经过解析之后的WxRecvMsg实例
	 */
	WxRecvMsg parser(Document doc) throws JDOMException;
}
