/*
 * Carries one received WxRecvMsg to business interfaces; the field stays null until it is set.
 */
package com.norvevo.portal.weixin.entity;

import com.norvevo.portal.weixin.entity.recv.WxRecvMsg;

/**
 * 业务接口参数：收到的微信消息
 */
public class BaseVo {
	private WxRecvMsg wxRecvMsg;

	public WxRecvMsg getWxRecvMsg() {
		return wxRecvMsg;
	}

	public void setWxRecvMsg(WxRecvMsg wxRecvMsg) {
		this.wxRecvMsg = wxRecvMsg;
	}
}
