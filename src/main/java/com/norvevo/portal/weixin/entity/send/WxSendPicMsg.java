package com.norvevo.portal.weixin.entity.send;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 回复图片消息
 */
public class WxSendPicMsg extends WxSendMsg {
	private String mediaId;

	public WxSendPicMsg(WxSendMsg msg, String mediaId) {
		super(msg, "image");
		this.mediaId = mediaId;
	}

	@Override
	public Document toDocument() {
		Document doc = super.toDocument();
		Element image = new Element("Image");
		image.addContent(new Element("MediaId").setText(mediaId));
		doc.getRootElement().addContent(image);
		return doc;
	}
}
