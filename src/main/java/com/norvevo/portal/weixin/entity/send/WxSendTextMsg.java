/*
 * Builds the XML of a text reply: a Content element holding the given text is added after the
 * children of the root of the base document.
 */
package com.norvevo.portal.weixin.entity.send;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 回复文本消息
 */
public class WxSendTextMsg extends WxSendMsg {
	private String content;

	public WxSendTextMsg(WxSendMsg msg, String content) {
		super(msg, "text");
		this.content = content;
	}

	@Override
	public Document toDocument() {
		Document doc = super.toDocument();
		doc.getRootElement().addContent(new Element("Content").setText(content));
		return doc;
	}
}
