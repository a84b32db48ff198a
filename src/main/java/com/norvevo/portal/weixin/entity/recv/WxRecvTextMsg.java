/*
 * Text message: the common fields plus its content, fixed at construction.
 */
package com.norvevo.portal.weixin.entity.recv;

/**
 * 文本消息
 */
public class WxRecvTextMsg extends WxRecvMsg {
	private String content;

	public WxRecvTextMsg(WxRecvMsg msg, String content) {
		super(msg);
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
