package com.norvevo.portal.weixin.entity.send;

import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 回复的微信消息：接收方、发送方、创建时间和消息类型，转为&lt;xml&gt;文档
 */
public class WxSendMsg {
	private String toUser;
	private String fromUser;
	private String createDt;
	private String msgType;

	public WxSendMsg(WxRecvMsg msg) {
		this.toUser = msg.getToUser();
		this.fromUser = msg.getFromUser();
		this.createDt = msg.getCreateDt();
		this.msgType = msg.getMsgType();
	}

	/**
	 * The copy takes the addressing and time from an existing reply but replaces the type, e.g.
	 * "news" for WxSendNewsMsg.
	 */
	protected WxSendMsg(WxSendMsg msg, String msgType) {
		this.toUser = msg.toUser;
		this.fromUser = msg.fromUser;
		this.createDt = msg.createDt;
		this.msgType = msgType;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	/**
	 * Each call builds a new Document, so repeated calls do not share elements.
	 */
	public Document toDocument() {
		Element root = new Element("xml");
		root.addContent(new Element("ToUserName").setText(toUser));
		root.addContent(new Element("FromUserName").setText(fromUser));
		root.addContent(new Element("CreateTime").setText(createDt));
		root.addContent(new Element("MsgType").setText(msgType));
		return new Document(root);
	}
}
