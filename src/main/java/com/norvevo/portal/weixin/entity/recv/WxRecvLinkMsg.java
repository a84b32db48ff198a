/*
 * Copies only the common fields and adds no data of its own.
 */
package com.norvevo.portal.weixin.entity.recv;

/**
 * 链接消息
 */
public class WxRecvLinkMsg extends WxRecvMsg {

	public WxRecvLinkMsg(WxRecvMsg msg) {
		super(msg);
	}
}
