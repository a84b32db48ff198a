/*
 * Base of every received message type, holding to-user, from-user, creation time and message type
 * as strings. Parsers first build a plain WxRecvMsg. They then pass it to a subclass constructor,
 * whose copy constructor takes those four values over into the new object.
 */
package com.norvevo.portal.weixin.entity.recv;

/**
 * 收到的微信消息：各类消息共有的接收方、发送方、创建时间和消息类型
 */
public class WxRecvMsg {
	private String toUser;
	private String fromUser;
	private String createDt;
	private String msgType;

	public WxRecvMsg(String toUser, String fromUser, String createDt, String msgType) {
		this.toUser = toUser;
		this.fromUser = fromUser;
		this.createDt = createDt;
		this.msgType = msgType;
	}

	/**
	 * 复制消息的公共部分
	 */
	public WxRecvMsg(WxRecvMsg msg) {
		// Reads through the getters, so a null msg throws NullPointerException.
		this(msg.getToUser(), msg.getFromUser(), msg.getCreateDt(), msg.getMsgType());
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getCreateDt() {
		return createDt;
	}

	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
