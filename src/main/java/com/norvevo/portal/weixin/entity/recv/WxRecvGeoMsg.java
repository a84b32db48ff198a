/*
 * Copies only the common fields and adds no data of its own.
 */
package com.norvevo.portal.weixin.entity.recv;

/**
 * 地理位置消息
 */
public class WxRecvGeoMsg extends WxRecvMsg {

	public WxRecvGeoMsg(WxRecvMsg msg) {
		super(msg);
	}
}
