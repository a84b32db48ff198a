/*
 * Event message: copies the common fields from an already parsed WxRecvMsg and adds the event and
 * event key. Both are fixed at construction.
 */
package com.norvevo.portal.weixin.entity.recv;

/**
 * 事件推送：关注、取消关注、菜单点击等
 */
public class WxRecvEventMsg extends WxRecvMsg {
	private String event;
	private String eventKey;

	public WxRecvEventMsg(WxRecvMsg msg, String event, String eventKey) {
		super(msg);
		this.event = event;
		this.eventKey = eventKey;
	}

	public String getEvent() {
		return event;
	}

	public String getEventKey() {
		return eventKey;
	}
}
