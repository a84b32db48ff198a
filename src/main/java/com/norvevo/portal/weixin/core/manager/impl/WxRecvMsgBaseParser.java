/*
 * Template-method parser: parser(Document) reads ToUserName, FromUserName, CreateTime and MsgType
 * from the root into a WxRecvMsg. It then passes the root and that message to the subclass, which
 * returns the specific message type. Any missing element leaves its field null.
 */
package com.norvevo.portal.weixin.core.manager.impl;

import com.norvevo.portal.weixin.core.manager.WxRecvMsgParser;
import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 读取各类消息共有的元素，再交给子类读取本类消息的元素
 */
public abstract class WxRecvMsgBaseParser implements WxRecvMsgParser {

	@Override
	public WxRecvMsg parser(Document doc) throws JDOMException {
		Element root = doc.getRootElement();
		WxRecvMsg msg = new WxRecvMsg(getElementText(root, "ToUserName"), getElementText(root, "FromUserName"),
				getElementText(root, "CreateTime"), getElementText(root, "MsgType"));
		return parser(root, msg);
	}

	/**
	 * Subclasses build their result from msg's common fields plus whatever extra children they
	 * read from root.
	 */
	protected abstract WxRecvMsg parser(Element root, WxRecvMsg msg) throws JDOMException;

	/**
	 * 子元素的文本，元素不存在时为null
	 */
	protected String getElementText(Element root, String name) {
		return root.getChildText(name);
	}
}
